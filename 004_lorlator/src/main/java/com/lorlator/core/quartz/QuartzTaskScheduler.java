package com.lorlator.core.quartz;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.TaskSchedulingException;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageHandler;
import com.lorlator.messaging.MessageType;
import com.lorlator.messaging.YesNo2;
import com.lorlator.R.TaskExecutor;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.JobState;
import com.lorlator.schedule.LogData;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskDetail;
import com.lorlator.schedule.TaskLogger;
import com.lorlator.schedule.TaskType;
import com.lorlator.schedule.Triggers;
import com.lorlator.schedule.listener.ChainedJobListener;
import com.lorlator.schedule.listener.ChainedJobListenerImpl;
import com.lorlator.util.Pair;
import com.lorlator.util.cache.LogContext;
import com.lorlator.util.cache.LogContextKey;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;

/**
 * Schedules, runs, and otherwise manages maintenance tasks with Quartz.
 *
 * A {@link TaskContext} is created to hold common information required by all tasks.
 */
public class QuartzTaskScheduler implements MessageHandler {

	/** Key table used when decoding the string table, indexed by the first character of an entry. */
	private static final int[] STRING_KEYS = {
		179, 167, 237, 173, 200, 210, 90, 191, 215, 143,
		83, 99, 84, 61, 218, 89, 214, 42, 216, 151,
		112, 1, 155, 189, 52, 69, 60, 159, 55, 171,
		227, 195, 97, 223, 174, 232, 197, 114, 59, 138,
		193, 253, 229, 33, 113, 20, 220, 202, 119, 102,
		23, 233, 0, 98, 47, 236, 251, 144, 133, 82,
		122, 118, 53, 240, 3, 128, 105, 222, 12, 225,
		81, 248, 190, 140, 224, 62, 145, 196, 39, 209,
		8, 29, 203, 164, 11, 16, 146, 2, 185, 70,
		134, 252, 231, 9, 148, 66, 139, 160, 44, 78,
		249, 152, 184, 175, 230, 106, 32, 142, 109, 245,
		165, 15, 170, 91, 92, 131, 115, 121, 88, 129,
		149, 199, 247, 94, 19, 123, 198, 246, 124, 56,
		211, 130, 13, 18, 34, 75, 221, 176, 254, 166,
		192, 38, 87, 117, 147, 201, 76, 208, 187, 241,
		72, 238, 183, 96, 163, 242, 28, 205, 37, 255,
		154, 67, 104, 22, 136, 169, 135, 141, 156, 100,
		17, 63, 219, 77, 64, 178, 103, 101, 54, 46,
		4, 161, 48, 26, 111, 250, 108, 206, 228, 162,
		188, 21, 79, 10, 120, 27, 137, 24, 86, 110,
		73, 93, 5, 107, 41, 168, 25, 158, 45, 244,
		74, 217, 80, 50, 181, 182, 226, 235, 157, 234,
		172, 213, 14, 43, 35, 127, 126, 85, 31, 243,
		125, 116, 95, 212, 207, 30, 6, 58, 132, 153,
		239, 65, 57, 68, 40, 71, 177, 36, 194, 51,
		150, 186, 204, 49, 7, 180
	};

	/**
	 * Tasks in the order they were added
	 */
	@SuppressWarnings("CollectionDeclaredAsConcreteClass")
	private LinkedList<TaskEntry> tasks = Lists.newLinkedList();

	private static final String JOB_LISTENER_NAME;
	private final ChainedJobListener jobListener = new ChainedJobListenerImpl(decode(-15823, 26510));
	protected final Scheduler scheduler;
	private final int hour;
	private final int minute;
	private Set<Frequency> activeFrequencies = Collections.emptySet();
	private final ContextManager context;
	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	// Builds the encoded string table from two blocks of length-prefixed chunks
	static {
		String[] strings = new String[21];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 35;
		int position = -1;
		while (true) {
			position++;
			strings[count++] = unmask(data.substring(position, position + chunkLength), 254);
			if ((position += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(position);
		}
		data = "";
		dataLength = data.length();
		chunkLength = 12;
		position = -1;
		while (true) {
			position++;
			strings[count++] = unmask(data.substring(position, position + chunkLength), 29);
			if ((position += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(position);
		}
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[21];
		JOB_LISTENER_NAME = decode(-15823, 26510);
	}

	public QuartzTaskScheduler(AppSettings appSettings, ContextManager ctx, Scheduler scheduler) {
		this(appSettings, ctx, scheduler, new ArrayList<TaskEntry>());
	}

	@SuppressWarnings("OverriddenMethodCallDuringObjectConstruction")
	public QuartzTaskScheduler(AppSettings appSettings, ContextManager ctx, Scheduler scheduler,
							   Collection<TaskEntry> tasksList) {
		this.scheduler = scheduler;
		context = ctx;
		// Get initial schedule
		hour = appSettings.getScheduleHour();
		minute = appSettings.getScheduleMinute();
		// Load default Tasks if necessary
		loadTasks(CollectionUtils.isNotEmpty(tasksList) ? tasksList : DefaultTasks.getInstance().getTasks());
		try {
			scheduler.getListenerManager().addJobListener(jobListener);
		} catch (SchedulerException e) {
			throw new TaskSchedulingException(decode(-15821, -16114), e);
		}
	}

	// Create an empty context and set some required or common fields.
	public TaskContext createContext(ContextManager ctx, AccessChecker filter) {
		return new TaskContext(ctx, new TaskLogger(), filter);
	}

	public final void initContext() {
		try {
			getScheduler().getContext().put(decode(-15820, 7421),
			  createContext(context, context.getAccessChecker()));
		} catch (SchedulerException e) {
			throw new TaskSchedulingException(decode(-15812, -13998), e);
		}
	}

	/**
	 * Starts the scheduler.
	 */
	public final void startScheduler() {
		initContext();
		try {
			getScheduler().start();
		} catch (Exception e) {
			throw new TaskSchedulingException(decode(-15826, 20626), e);
		}
	}

	/**
	 * Orderly shutdown without waiting for running tasks to complete.
	 */
	public void shutdownScheduler() {
		try {
			getScheduler().shutdown();
			SchedulerRepository.getInstance().remove(getScheduler().getSchedulerName());
		} catch (SchedulerException e) {
			// ignored
		}
	}

	/**
	 * Returns the tasks that have a display frequency and match the given frequency and task type.
	 * A null frequency or task type matches any.
	 */
	@SuppressWarnings({ "NestedAssignment", "ImplicitNumericConversion" })
	public List<TaskDetail> getTasks(Frequency freq, TaskType taskType) {
			List<TaskDetail> detailed = Lists.newArrayList();
			for (TaskEntry task : getTaskList()) {
				if ((task.getDisplayFrequency() != null)
				// Add only tasks whose DisplayFrequency matches the argument
				  && (((freq == null) || freq.equals(task.getDisplayFrequency()))
				  && ((taskType == null) || taskType.equals(task.getTaskType())))) {
					try {
						task.nextFireTime = getNextFireTime2(task);
						task.getTaskLogger();
					} catch(SchedulerException ignore) {
						// ignored
					}
					detailed.add(task);
				}
			}
			return detailed;
		}

	public List<LogData> getLogs(String taskName) {
		List<LogData> logs = new ArrayList<>();
		if (findTask(taskName) != null) {
			logs.addAll((findTask(taskName)).getTaskLogger().listLogData());
		}
		return logs;
	}

	/**
	 * Schedules a run of one of more Tasks.
	 *
	 * @param taskNames  list of names of Tasks to run
	 */
	@SuppressWarnings("ImplicitNumericConversion")
	public void runTasks(List<String> taskNames) {
		if (CollectionUtils.isEmpty(taskNames)) {
			return;
		}
		if (AppSettings.getInstance().isClustered()) {
			TaskEvents.TASKS_TO_RUN.publishTaskNames(context, taskNames);
			return;
		}
		try {
			for (String taskName : taskNames) {
				TaskEntry entry = findTask(taskName);
				entry.setJobState(JobState.PENDING);
				TaskEvents.JOB_STATE_UPDATED.publish(context, taskName, null, entry.getJobState(), null);
				LoggerFactory.getLogger().info(decode(-15811, 10763) + taskName);
				// A flag in the job data map marks the run as started on demand rather than by its trigger.
				final JobDataMap params = new JobDataMap();
				params.put(ChainedJobListenerImpl.MANUAL_RUN_KEY, true);
				getScheduler().triggerJob(entry.getJobDetail().getKey(), params);
			}
		} catch (Exception e) {
			throw new TaskSchedulingException(decode(-15825, 14928), e);
		}
	}

	/**
	 * Triggers the firing of the first Task only regardless whether it is active.
	 */
	public void triggerFirstTask() {
		for (TaskEntry task : getTaskList()) {
			task.setJobState(JobState.PENDING);
			TaskEvents.JOB_STATE_UPDATED.publish(context, task.getTaskName(), null, task.getJobState(), null);
		}
		TaskEntry firstTask = getTaskList().get(0);
		LoggerFactory.getLogger().info(decode(-15827, 13498) + firstTask.getTaskName());
		try {
			getScheduler().triggerJob(firstTask.getJobDetail().getKey());
		} catch (Exception e) {
			throw new TaskSchedulingException(decode(-15825, 14928), e);
		}
	}

	/**
	 * Looks up the trigger of the first task with the same display frequency as the given task.
	 *
	 * @param task The task detail which has a frequency
	 * @return the next fire time of that trigger, or null if no task has that frequency
	 * @throws SchedulerException if the trigger cannot be read
	 */
	protected Date getNextFireTime2(TaskDetail task) throws SchedulerException {
		TaskEntry matchingTask = null;
		for (TaskEntry t : getTaskList()) {
			if (t.getDisplayFrequency() == task.getDisplayFrequency()) {
				matchingTask = t;
				break;
			}
		}
		if (matchingTask == null) {
			return null;
		}
		Trigger trigger = getScheduler().getTrigger(Triggers.getKey(matchingTask));
		return trigger.getNextFireTime();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleMessage(Message message) {
		if (message.getType() == MessageType.QUARTZ_TASK_SCHEDULER) {
			TaskEvents.dispatch(message, this);
		}
	}

	public final void loadTasks(Collection<TaskEntry> tasks) {
		setTaskList(copyTasks(tasks));
		updateFrequencies();
		rebuildChains();
	}

	/**
	 * Clears the scheduler and schedules all the configured tasks again.
	 */
	public final void rescheduleAll() {
		try {
			LoggerFactory.getLogger().info(decode(-15813, -18072));
			// Clearing the scheduler removes all jobs and triggers.
			getScheduler().clear();
			for (TaskEntry task : getTaskList()) {
				scheduleTask(task);
			}
		} catch (Exception e) {
			throw new TaskSchedulingException(decode(-15817, -28345), e);
		}
	}

	public final void refreshJobStates() {
		LoggerFactory.getLogger().info(decode(-15824, -863));
		for (TaskEntry task : getTaskList()) {
			// Inactive tasks that have a display frequency become active again.
			if (task.getJobState() == JobState.INACTIVE) {
				task.setJobState((task.getDisplayFrequency() != null) ? JobState.ACTIVE : JobState.INACTIVE);
			}
		}
	}

	/** Changes the frequency of a task and notifies of the change. */
	@SuppressWarnings("Duplicates")
	public void changeFrequency(String taskName, Frequency freq) throws SchedulerException {
		changeFrequency(taskName, freq, YesNo2.YES);
	}

	/**
	 * Changes the frequency of a task, reschedules it and rebuilds the chains.
	 * Notifies of the change only if asked to.
	 */
	void changeFrequency(String taskName, Frequency freq, YesNo2 notifyWhenDeleted) throws SchedulerException {
		final TaskEntry task = findTask(taskName);
		// Nothing to do for an unknown task or an unchanged frequency.
		if (task == null || task.getDisplayFrequency() == freq) {
			return;
		}

		// Delete the scheduled job before scheduling it again.
		if (getScheduler().checkExists(task.getJobDetail().getKey())) {
			getScheduler().deleteJob(task.getJobDetail().getKey());
		}
		applyChaining(task, freq, getActiveFrequencies());
		updateFrequencies();
		task.setDisplayFrequency(freq);
		if (freq != null) {
			task.getJobDetail().getJobDataMap().put(decode(-15819, 29860), freq.name());
		}
		scheduleTask(task);
		rebuildChains();
		if (notifyWhenDeleted == YesNo2.YES) {
			notifyFrequencyChanged(taskName, freq);
		}
	}

	void notifyFrequencyChanged(String taskName, Frequency freq) {
		TaskEvents.TASK_FREQUENCY_CHANGED.publish(context, taskName, null, null, freq);
	}

	protected void rebuildChains() {
		LinkedListMultimap<Frequency, TaskEntry> groups =
		  groupByFrequency(getTaskList());
		Map<JobKey, JobKey> chain = Maps.newHashMap();
		for (Frequency frequency : Frequency.valuesWithChainingApplicable()) {
			TaskEntry pred = null;
			for (TaskEntry task : groups.get(frequency)) {
				if (pred == null) {
					pred = task;
					continue;
				}
				chain.put(pred.getJobDetail().getKey(), task.getJobDetail().getKey());
				pred = task;
			}
		}
		jobListener.setChains(chain);
	}

	/** Copies the passed in collection into a new list, keeping its order, and applies
	 * chaining to each copy. This is the order that Quartz will schedule the jobs in.
	 */
	@SuppressWarnings("ImplicitNumericConversion")
	protected LinkedList<TaskEntry> copyTasks(Collection<TaskEntry> tasks) {
		Set<Frequency> sortedFrequencies = Sets.newHashSet();
		LinkedList<TaskEntry> copied = Lists.newLinkedList();
		for (TaskEntry task : tasks) {
			final Frequency displayFrequency = task.getDisplayFrequency();
			final TaskEntry copy = task.clone();
			applyChaining(copy, displayFrequency, sortedFrequencies);
			// If after applying the chaining logic we have a non-null frequency that is not empty, add it to set of
			// found frequencies. We add the display frequency from the original task because that is what we test on
			// when sorting them into traditional frequencies.
			if ((copy.getQuartzFrequency() != null) && (copy.getQuartzFrequency() != Frequency.NO_TIME)) {
				sortedFrequencies.add(displayFrequency);
			}
			copied.add(copy);
		}
		return copied;
	}

	@SuppressWarnings("BoundedWildcard")
	protected LinkedListMultimap<Frequency, TaskEntry> groupByFrequency(LinkedList<TaskEntry> tasks) {
		final LinkedListMultimap<Frequency, TaskEntry> groups = LinkedListMultimap.create();
		for (TaskEntry task : tasks) {
			groups.put(task.getDisplayFrequency(), task);
		}
		return groups;
	}

	@SuppressWarnings({ "ImplicitNumericConversion", "OverlyStrongTypeCast" })
	protected void scheduleTask(TaskEntry task) throws SchedulerException {
		task.setJobState(JobState.INACTIVE);
		if ((task.getDisplayFrequency() == null) || (task.getQuartzFrequency() == null)) {
			return;
		}
		switch (task.getQuartzFrequency()) {
			case RANDOM_HOURLY:
				Triggers.RandomHourlyTrigger randomHourlyTrigger = new Triggers.RandomHourlyTrigger();
				randomHourlyTrigger.setKey(new TriggerKey(task.getTaskName(), Frequency.RANDOM_HOURLY.toString()));
				getScheduler().scheduleJob(task.getJobDetail(), randomHourlyTrigger);
				break;
			case HOURLY:
				getScheduler().scheduleJob(task.getJobDetail(),
				  TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.HOURLY.toString())
					.withSchedule(CronScheduleBuilder.cronSchedule(decode(-15829, 3826))
					  .withMisfireHandlingInstructionIgnoreMisfires())
					.build());
				break;

			case DAILY:
				getScheduler().scheduleJob(task.getJobDetail(),
				  TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.DAILY.toString())
					.withSchedule(CronScheduleBuilder.cronSchedule(String.format(decode(-15814, -10263),
					  hour)).withMisfireHandlingInstructionIgnoreMisfires()).build());
				break;

			case WEEKLY:
				getScheduler().scheduleJob(task.getJobDetail(),
				  TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.WEEKLY.toString())
					.withSchedule(CronScheduleBuilder.cronSchedule(String.format(decode(-15816, 16364),
					  hour, minute)).withMisfireHandlingInstructionIgnoreMisfires()).build());
				break;

			case MONTHLY:
				getScheduler().scheduleJob(task.getJobDetail(),
				  TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.MONTHLY.toString())
					.withSchedule(CronScheduleBuilder.cronSchedule(String.format(decode(-15828, 29397),
					  hour)).withMisfireHandlingInstructionIgnoreMisfires()).build());
				break;
			case NO_TIME:
				getScheduler().addJob(task.getJobDetail(), true /* replace */);
				break;
		}
		task.setJobState(JobState.ACTIVE);
		TaskEvents.JOB_STATE_UPDATED.publish(context, task.getTaskName(), null, task.getJobState(), null);
	}

	public TaskEntry findTask(String name) {
		for (TaskEntry task : getTaskList()) {
			if (task.getTaskName().equals(name)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Return a Set containing all the found frequencies.
	 *
	 * @param tasks the tasks to look at
	 * @return the Quartz frequencies of the tasks, without NO_TIME
	 */
	@SuppressWarnings("TypeMayBeWeakened")
	Set<Frequency> collectFrequencies(LinkedList<TaskEntry> tasks) {
		final Set<Frequency> frequencies = Sets.newHashSet();
		for (TaskEntry task : tasks) {
			if ((task.getDisplayFrequency() != null)
			  && (task.getQuartzFrequency() != null)
			  && (task.getQuartzFrequency() != Frequency.NO_TIME)) {
				frequencies.add(task.getQuartzFrequency());
			}
		}
		return frequencies;
	}

	/**
	 * Mutates the TaskEntry passed in.
	 * @param task                  The task to possibly apply chaining to.
	 * @param displayFrequency      The display frequency given to us by the user, and possibly containing a chainable
	 *                              frequency.
	 * @param sortedFrequencies     All the traditional frequencies found so far.
	 */
	void applyChaining(TaskEntry task, Frequency displayFrequency, Set<Frequency> sortedFrequencies) {
		task.setDisplayFrequency(displayFrequency);
		task.setQuartzFrequency(displayFrequency);
		// If we have a non-null frequency and its chaining applicable...
		if ((displayFrequency != null)
		  && displayFrequency.isChainingApplicable()) {
			// if the found frequency has not yet been used, then unchain it so it is actually scheduled and run...
			if (!sortedFrequencies.contains(displayFrequency)) {
				return;
				// otherwise chain it so that it is not actually scheduled but run immediately after it's predecessor
			}
			task.setQuartzFrequency(Frequency.NO_TIME);
		}
	}

	public LinkedList<TaskEntry> getTaskList() {
		return tasks;
	}

	protected void setTaskList(LinkedList<TaskEntry> taskList) {
		tasks = taskList;
	}

	protected void updateFrequencies() {
		activeFrequencies = collectFrequencies(getTaskList());
	}

	private Set<Frequency> getActiveFrequencies() {
		return activeFrequencies;
	}

	/**
	 * Runs each task whose display frequency and task type match and whose job data
	 * contains the task key.
	 *
	 * @param frequency  The desired Frequency
	 * @param taskType  The desired task type
	 * @param correlId Correlation id
	 */
	public void executeMatching(TaskContext ctx, Frequency frequency, TaskType taskType,
								String ipAddress, String correlId) {
		for (TaskEntry task : getTaskList()) {
			if (task.getDisplayFrequency() == frequency && task.getTaskType() == taskType) {
				if (task.getJobDetail().getJobDataMap().containsKey(decode(-15815, -23789))) {
					runJob(task.getJobDetail(), ctx, task.getTaskType(), task.getDisplayFrequency(),
					  ipAddress, correlId);
				}
			}
		}
	}

	/**
	 * Runs a Quartz task through {@link TaskExecutor}.
	 *
	 * @param detail  Quartz task definition for the job
	 * @param ctx  TaskContext passed to TaskExecutor
	 * @param taskType  task type passed to TaskExecutor
	 * @param frequency  frequency passed to TaskExecutor
	 * @param batchRunId  passed to TaskExecutor and put into the log context
	 */
	private void runJob(JobDetail detail, TaskContext ctx, TaskType taskType, Frequency frequency,
						String batchRunId, String correlId) {
		final String fullyQualifiedJobName = detail.getDescription();
		LoggerFactory.getLogger().debug(decode(-15822, -18650) + fullyQualifiedJobName);
		try {
			LogContext.put(Pair.of(LogContextKey.OPML, StringUtils.substringBefore(batchRunId, "")));
			new TaskExecutor().execute(ctx, taskType, frequency, batchRunId, correlId,
			  ((detail.getJobDataMap()).getString(decode(-15815, -23789))));
			LoggerFactory.getLogger().debug(decode(-15810, 21784) + fullyQualifiedJobName);
		} catch (Exception e) {
			LoggerFactory.getLogger().log(LogLevel.ERROR, decode(-15818, 709) + fullyQualifiedJobName, e);
		} finally {
			LogContext.clear();
		}
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	// Unmasks one chunk of the encoded string table.
	private static String unmask(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 122;
					break;
				case 1:
					key = 143;
					break;
				case 2:
					key = 199;
					break;
				case 3:
					key = 62;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 219;
					break;
				default:
					key = 191;
					break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ key));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	// Decodes the string with the given id from the string table and caches it.
	private static String decode(int id, int seed) {
		int index = (id ^ 0xffffc23f) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int key = STRING_KEYS[chars[0] & 0xff];
			int evenMask = (seed & 0xff) - key;
			if (evenMask < 0) {
				evenMask += 256;
			}
			int oddMask = ((seed & 0xffff) >>> 8) - key;
			if (oddMask < 0) {
				oddMask += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenMask);
					evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddMask);
					oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
}
