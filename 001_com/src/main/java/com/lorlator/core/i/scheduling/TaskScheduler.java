/*
 * Keeps working copies of TaskEntry objects and registers them as Quartz jobs. Tasks sharing a
 * chainable frequency are chained, so only the first of each such frequency gets its own trigger.
 * setTasks copies the entries, marks chained ones with NO_TIME, recomputes the set of triggered
 * frequencies and rebuilds the listener's chain map. clearJobs then wipes Quartz and schedules
 * every entry, and start2 publishes a TaskContext in the scheduler context before starting. A
 * frequency change, made directly or through a QUARTZ_TASK_SCHEDULER message, deletes the job,
 * redoes chaining, reschedules the task and relinks the chains, because taskList,
 * quartzFrequencies and the chain map must stay consistent with each other.
 */
package com.lorlator.core.i.scheduling;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.messaging.YesNo2;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageHandler;
import com.lorlator.messaging.MessageType;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.TaskSchedulingException;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.core.quartz.TaskEvents;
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
import com.lorlator.R.TaskExecutor;
import com.lorlator.util.Pair;
import com.lorlator.util.cache.LogContextKey;
import com.lorlator.util.cache.LogContext;
import com.lorlator.util.logging.LogLevel;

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
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;

import static com.lorlator.util.logging.AbstractLogger.getLogger;

/**
 * Implements MessageHandler so that scheduler messages from the messaging layer reach
 * handleMessage, which turns them into frequency changes and job lookups against taskList.
 */
public class TaskScheduler implements MessageHandler  {
    /** per-position masks applied to the encoded string segments. */
    private static final int[] SEGMENT_MASKS = {132, 189, 38, 36, 90, 16, 157};
    /** offsets selected by the first character of an encoded string. */
    private static final int[] KEY_TABLE = {
            39, 225, 205, 152, 132, 218, 189, 196, 10, 16, 179, 114, 45, 89, 226, 37,
            50, 156, 251, 168, 126, 223, 87, 232, 166, 228, 48, 63, 51, 176, 74, 193,
            136, 169, 164, 184, 237, 243, 245, 172, 202, 133, 61, 211, 68, 191, 157, 173,
            155, 59, 70, 215, 192, 124, 240, 25, 85, 131, 185, 255, 111, 49, 18, 112,
            224, 194, 13, 26, 248, 206, 4, 214, 88, 3, 105, 186, 150, 239, 135, 97,
            99, 65, 238, 199, 195, 161, 171, 118, 94, 165, 42, 53, 222, 121, 241, 204,
            220, 78, 76, 180, 9, 203, 141, 22, 234, 187, 197, 183, 15, 159, 21, 73,
            54, 12, 28, 60, 145, 5, 147, 69, 101, 219, 144, 44, 212, 29, 127, 174,
            109, 8, 142, 58, 246, 119, 216, 198, 32, 113, 14, 117, 207, 163, 40, 116,
            55, 104, 182, 170, 19, 96, 72, 82, 7, 79, 153, 231, 208, 242, 200, 38,
            209, 181, 67, 210, 236, 247, 139, 148, 244, 158, 35, 130, 98, 221, 250, 92,
            34, 254, 30, 160, 52, 27, 227, 151, 20, 90, 190, 178, 140, 115, 106, 41,
            134, 138, 122, 43, 103, 108, 80, 213, 253, 62, 107, 95, 137, 120, 235, 93,
            249, 47, 229, 56, 57, 230, 2, 64, 143, 66, 188, 233, 11, 129, 162, 75,
            102, 91, 46, 146, 100, 33, 86, 17, 71, 149, 128, 110, 177, 0, 154, 83,
            175, 31, 77, 81, 36, 123, 125, 217, 24, 23, 84, 1, 252, 6, 201, 167};

	/**
	 * Holds the working copies made by copyTasks, never the caller's entries; its order decides
	 * chain order, which entry getNextFireTime2 picks and which task runFirstTask triggers.
	 */
	private LinkedList<TaskEntry> taskList = Lists.newLinkedList();
	private static final String labelKey;
    /**
     * Built during field initialisation, which runs after the static block, so decodeString
     * already has its tables; the constructor registers it with Quartz and linkChainedJobs
     * replaces its chain map on every relink.
     */
    private final ChainedJobListener jobListener = new ChainedJobListenerImpl(decodeString(27704, -26076));
    protected final Scheduler scheduler;
    /**
     * Taken from getScheduleHour and formatted into the daily, weekly and monthly cron
     * expressions.
     */
    private final int hour;
    /**
     * Read from getScheduleMinute and passed only as the second format argument of the weekly cron
     * expression.
     */
    private final int dayOfWeek;
    /**
     * Frequencies that currently own a real trigger; NO_TIME and null are never in it.
     * changeFrequency reads it before it is recomputed, so the changed task still counts under its
     * old frequency.
     */
    private Set<Frequency> quartzFrequencies = Collections.emptySet();
    private final ContextManager appContext;
    /**
     * Masked segments produced by the static block; decodeString turns them into readable text on
     * first use.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to encodedStrings; a null slot means that entry has not been decoded
     * yet.
     */
    private static final String[] decodedStrings;

    static {
        // Each block is split into segments. The first segment's length comes from firstLengths,
        // and every later segment is preceded by one character that holds its length. Each segment
        // is unmasked with its block's key.
        String[] strings = new String[20];
        int count = 0;
        String[] blocks = {"", ""};
        int[] firstLengths = {40, 20};
        int[] keys = {138, 89};
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int length = firstLengths[block];
            int position = 0;
            while (true) {
                // The counter runs across both blocks, so the second block's segments continue
                // after the first block's in the shared array.
                strings[count++] = unmask(data.substring(position, position + length), keys[block]);
                position += length;
                if (position >= data.length()) {
                    break;
                }
                // each following segment is prefixed by its length
                length = data.charAt(position);
                position++;
            }
        }
        encodedStrings = strings;
        decodedStrings = new String[20];
        // Must come after both arrays are assigned, because decodeString reads encodedStrings and
        // writes decodedStrings.
        labelKey = decodeString(27686, -9206);
    }

	/**
	 * creates the scheduler with the default tasks.
	 *
	 * @param links
	 * @param appContext
	 * @param scheduler
	 */
	public TaskScheduler(final AppSettings links, final ContextManager appContext, final Scheduler scheduler) {
		// Passes an empty list, so the four-argument constructor falls back to DefaultTasks.
		this(links, appContext, scheduler,new ArrayList<TaskEntry>());
	}

	/**
	 * creates the scheduler with the given tasks, falling back to the default tasks if none are given.
	 *
	 * @param links
	 * @param appContext
	 * @param scheduler
	 * @param tasks
	 */
	public TaskScheduler(final AppSettings links, final ContextManager appContext, final Scheduler scheduler, final Collection<TaskEntry> tasks) {
		super();
		this.scheduler = scheduler;
		this.appContext = appContext;
		this.hour = links.getScheduleHour();
		this.dayOfWeek = links.getScheduleMinute();
		// An empty or null collection means the defaults are used. setTasks only builds in-memory
		// state; nothing reaches Quartz until clearJobs is called.
		setTasks(CollectionUtils.isNotEmpty(tasks) ? tasks : DefaultTasks.getInstance().getTasks());
		try {
            // Quartz's single-argument addJobListener registers the listener for all jobs, so
            // chain events are seen for every task.
            this.scheduler.getListenerManager().addJobListener(jobListener);
        } catch (SchedulerException e) {
            throw new TaskSchedulingException(decodeString(27685, 26307),e);
        }
	}

    /**
     * factory method to create an instance of task context.
     * @param appContext application context
     * @param accessEvaluator access evaluator passed to the task context
     * @return  initialized object.
     */
    public TaskContext createTaskContext(ContextManager appContext, AccessChecker accessEvaluator) {
        // Each call gets a fresh TaskLogger, so contexts created here do not share log data.
        return new TaskContext(appContext, new TaskLogger(), accessEvaluator);
    }

    /**
	 * start the scheduler.
	 */
	public final void start2() {
		try {
            SchedulerContext schedulerContext = getScheduler().getContext();
            // The context goes into the scheduler context before start, so jobs that fire as soon
            // as the scheduler starts can already read it; any failure is wrapped in
            // TaskSchedulingException.
            schedulerContext.put(decodeString(27694, -29861), createTaskContext(appContext, appContext.getAccessChecker()));
            getScheduler().start();
		} catch (Exception e) {
			throw new TaskSchedulingException(decodeString(27691, 4854), e);
		}
	}

    /**
     * shutdown the scheduler.
     */
    public void shutdown2() {
        try {
            getScheduler().shutdown();
            // Removing the name from SchedulerRepository keeps a later lookup under the same name
            // from returning this stopped instance. If shutdown throws, the exception is swallowed
            // and this removal is skipped.
            SchedulerRepository.getInstance().remove(getScheduler().getSchedulerName());
        } catch (final SchedulerException e) {
        }
    }

	/**
	 * Get details about registered jobs:
	 *  - calculated NextFireTime
	 *  - specified or calculated display frequency
	 *
	 * @param displayFrequency
	 * @param taskType
	 * @return
	 */
	public List<TaskDetail> getTasks(final Frequency displayFrequency, final TaskType taskType) {
		// Entries without a display frequency are always skipped, and a null filter argument
		// disables that filter. The stored entries themselves are returned, with nextFireTime
		// written onto them.
		final List<TaskDetail> result = Lists.newArrayList();
		for (final TaskEntry taskDetail : getTaskList()) {
            if (taskDetail.getDisplayFrequency() == null) {
				continue;
			}
            if (displayFrequency != null && !displayFrequency.equals(taskDetail.getDisplayFrequency())) {
				continue;
			}
			if (taskType != null && !taskType.equals(taskDetail.getTaskType())) {
				continue;
			}
			try {
				// The lookup matches on display frequency, so a chained task reports the fire time
				// of the head of its chain. A SchedulerException leaves nextFireTime as it was and
				// the entry is still listed.
				taskDetail.nextFireTime = getNextFireTime2(taskDetail);
			} catch (SchedulerException e) {
			}
			result.add(taskDetail);
		}
		return result;
	}

     /**
     * retrieve the logs for this job.
     * @param taskName JobName
     * @return list of LogData elements
     */
    public List<LogData> getLogs(final String taskName) {
        final List<LogData> logList = new ArrayList<>();
        // An unknown name gives an empty list rather than null.
        if (findTask(taskName) != null) {
            logList.addAll(findTask(taskName).getTaskLogger().listLogData());
        }
        return logList;
    }

	/**
	 * trigger the enumerated jobs by set the state to pending and firing the jobs.
	 * @param jobNames list of jobdNames
	 */
	public void triggerJobs(List<String> jobNames) {
        // Null or empty input does nothing.
        if (CollectionUtils.isEmpty(jobNames)) {
            return;
        }
        try {
            for (String taskId : jobNames) {
                TaskEntry task = findTask(taskId);
                // Each task is set to PENDING and the state change is published before the trigger
                // call. Processing stops at the first failure, and jobs already triggered stay
                // triggered.
                task.setJobState(JobState.PENDING);
                TaskEvents.JOB_STATE_UPDATED.publish(appContext, taskId, null, task.getJobState(), null);
                getLogger().info(decodeString(27690, 14095) + taskId);
                JobDataMap jobDataMap = new JobDataMap();
                // Marks the run as manual in the trigger's data map, which the chained listener
                // can read through ChainedJobListenerImpl.MANUAL_RUN_KEY.
                jobDataMap.put(ChainedJobListenerImpl.MANUAL_RUN_KEY, true);
                getScheduler().triggerJob(task.getJobDetail().getKey(), jobDataMap);
            }
        } catch (Exception e) {
            throw new TaskSchedulingException(decodeString(27687, -25342), e);
        }
    }

    /**
     * set all tasks to pending and trigger the first one.
     */
    public void runFirstTask() {
        // Every entry is marked PENDING, including entries without a frequency. Only the first
        // entry is then triggered, and without the manual-run flag that triggerJobs adds.
        for (TaskEntry task : getTaskList()) {
            task.setJobState(JobState.PENDING);
            TaskEvents.JOB_STATE_UPDATED.publish(appContext, task.getTaskName(), null, task.getJobState(), null);
        }
        // An empty task list makes get(0) throw IndexOutOfBoundsException; this happens outside
        // the try, so that exception is not wrapped.
        TaskEntry firstTask = getTaskList().get(0);
        getLogger().info(decodeString(27688, -9487) + firstTask.getTaskName());
        try {
            getScheduler().triggerJob(firstTask.getJobDetail().getKey());
        } catch (Exception e) {
            throw new TaskSchedulingException(decodeString(27687, -25342), e);
        }
    }

    /**
	 * @param taskDetail
	 * @return  next fire time of the trigger of the first task sharing the display frequency, or null.
	 */
	protected Date getNextFireTime2(final TaskDetail taskDetail) throws SchedulerException {
		TaskEntry task = null;
		for (TaskEntry t : getTaskList()) {
			// Frequency values are compared by identity, and the first match in list order wins;
			// for a chainable frequency this is the entry copyTasks left with a real trigger.
			if (t.getDisplayFrequency() == taskDetail.getDisplayFrequency()) {
				task = t;
				break;
			}
		}
		if (task == null) {
			return null;
		}
		Trigger trigger = getScheduler().getTrigger(Triggers.getKey(task));
		return trigger.getNextFireTime();
	}

	/**
	 * method to retrieve the scheduler.
	 *
	 * @return scheduler in use.
	 */
	protected Scheduler getScheduler() {
		return scheduler;
	}

	@Override
	public void handleMessage(Message message) {
        if (message.getType() == MessageType.QUARTZ_TASK_SCHEDULER) {
            // Other message types are ignored. Changes that arrive here pass NO, so they do not
            // publish a TASK_FREQUENCY_CHANGED event again.
            TaskEvents.dispatch(message, this::findTask, getScheduler(), (name, frequency) -> changeFrequency(name, frequency, YesNo2.NO));
        }
	}

	public final void setTasks(final Collection<TaskEntry> tasks) {
		// The order matters: the copies must carry their chained frequencies before the triggered
		// set is collected, and chain links are built from the final list.
		setTaskList(copyTasks(tasks));
		updateQuartzFrequencies();
		linkChainedJobs();
	}

	public final void clearJobs() {
	    try {
	        getLogger().info(decodeString(27689, -1284));
    		// Clear removes every job and trigger in this scheduler, then each entry is scheduled
    		// again in list order. A failure stops the loop and is wrapped, and tasks already
    		// scheduled remain in Quartz.
    		getScheduler().clear();
    		for (TaskEntry task : getTaskList()) {
    			scheduleTask(task);
    		}
	    } catch (Exception e) {
	        throw new TaskSchedulingException(decodeString(27684, -26023), e);
	    }
	}

    public final void refreshJobStates() {
        getLogger().info(decodeString(27681, 13441));
        for (TaskEntry task : getTaskList()) {
            // Only INACTIVE entries change: those with a display frequency become ACTIVE and the
            // rest stay INACTIVE. No event is published and Quartz is not touched.
            if (task.getJobState() == JobState.INACTIVE) {
                task.setJobState(task.getDisplayFrequency() == null ? JobState.INACTIVE : JobState.ACTIVE);
            }
        }
    }

    /**
     * changes the frequency of a registered job. Jobs whose display frequency already equals the given frequency
     * are left untouched.
     *
     * @param jobdName
     * @param frequency
     * @throws SchedulerException
     */
    public void changeFrequency(String jobdName, Frequency frequency) throws SchedulerException {
        // The public variant always publishes TASK_FREQUENCY_CHANGED after a real change.
        changeFrequency(jobdName, frequency, YesNo2.YES);
    }

    /**
     * changes the frequency of a registered job. Jobs whose display frequency already equals the given frequency
     * are left untouched.
     *
     * @param jobName
     * @param frequency
     * @throws SchedulerException
     */
    void changeFrequency(String jobName, Frequency frequency, YesNo2 confirmation) throws SchedulerException {
        final TaskEntry changedTask = findTask(jobName);
        if (changedTask == null) {
            return;
        }
        // Identity comparison, so setting the same frequency again, or null on a task without one,
        // is a no-op.
        if (changedTask.getDisplayFrequency() == frequency) {
            return;
        }
        // Checks existence first because tasks without a frequency were never stored; in Quartz,
        // deleteJob also removes the job's triggers.
        if (getScheduler().checkExists(changedTask.getJobDetail().getKey())) {
            getScheduler().deleteJob(changedTask.getJobDetail().getKey());
        }
        // Example: tasks A and B are both DAILY, so A has the trigger and B is NO_TIME, and the
        // set is {DAILY}. Moving B to WEEKLY finds WEEKLY absent from the set, so B gets its own
        // weekly trigger.
        applyChaining(changedTask, frequency, getQuartzFrequencies());
        updateQuartzFrequencies();
        changedTask.setDisplayFrequency(frequency);
        // A null frequency leaves the job data entry unchanged; scheduleTask then leaves the task
        // INACTIVE and unregistered.
        if (frequency != null) {
        	changedTask.getJobDetail().getJobDataMap().put(decodeString(27683, 24453), frequency.name());
        }
        scheduleTask(changedTask);
        linkChainedJobs();
        if (confirmation == YesNo2.YES) {
            notifyFrequencyChanged(jobName, frequency);
        }
    }

    /**
     * Only publishes the event; it changes no scheduler or task state.
     */
    void notifyFrequencyChanged(String jobName, Frequency frequency) {
        TaskEvents.TASK_FREQUENCY_CHANGED.publish(appContext, jobName, null, null, frequency);
    }

    /**
	 * link jobs based on their frequencies.
	 */
	protected void linkChainedJobs() {
		// LinkedListMultimap keeps insertion order per key, so chain order follows taskList order.
		// Example: A, B and C all DAILY give the links A→B and B→C.
		final LinkedListMultimap<Frequency, TaskEntry> multimap = groupByFrequency(getTaskList());
        final Map<JobKey, JobKey> jobChainingMap = Maps.newHashMap();
		for (final Frequency frequency : Frequency.valuesWithChainingApplicable()) {
			TaskEntry previousTask = null;
			for (final TaskEntry jobDetail : multimap.get(frequency)) {
				if (previousTask == null) {
					previousTask = jobDetail;
					continue;
				}
                // Keyed by JobKey, so each job has at most one successor, and the first task of
                // each frequency appears only as a key.
                jobChainingMap.put(previousTask.getJobDetail().getKey(), jobDetail.getJobDetail().getKey());
				previousTask = jobDetail;
			}
		}
        // Replaces the listener's chains as a whole rather than merging them.
        this.jobListener.setChains( jobChainingMap);
	}

	/**
	 * copy the tasks and apply the chaining of their frequencies.
	 */
	protected LinkedList<TaskEntry> copyTasks(final Collection<TaskEntry> tasks) {
		// A local set shadowing the field; it records the frequencies already claimed by an
		// earlier copy in this pass.
		final Set<Frequency> quartzFrequencies = Sets.newHashSet();
		final LinkedList<TaskEntry> result = Lists.newLinkedList();
		for (final TaskEntry task : tasks) {
			// Read from the original entry before applyChaining overwrites both frequencies on the
			// value returned by clone().
			final Frequency displayFrequency = task.getDisplayFrequency();
			final TaskEntry taskCopy = task.clone();
			applyChaining(taskCopy, displayFrequency, quartzFrequencies);
			// Only copies that keep a real trigger claim their frequency; because applyChaining
			// set both values, the display frequency added here equals the quartz frequency.
			if (taskCopy.getQuartzFrequency() == null || taskCopy.getQuartzFrequency() == Frequency.NO_TIME) {
				// do nothing
			} else {
				quartzFrequencies.add(displayFrequency);
			}
			result.add(taskCopy);
		}
		return result;
	}

	/**
	 * group the list of taskList by their display frequency.
	 *
	 * @param taskList
	 * @return
	 */
	protected LinkedListMultimap<Frequency, TaskEntry> groupByFrequency(final LinkedList<TaskEntry> taskList) {
		// Tasks without a frequency are grouped under a null key, which linkChainedJobs never
		// reads.
		final LinkedListMultimap<Frequency, TaskEntry> frequencyMap = LinkedListMultimap.create();
		for (final TaskEntry task : taskList) {
			frequencyMap.put(task.getDisplayFrequency(), task);
		}
		return frequencyMap;
	}

	/**
	 * schedule the processing of one task.
	 *
	 * @param task
	 * @throws SchedulerException
	 */
	protected void scheduleTask(TaskEntry task) throws SchedulerException {
		// The task starts INACTIVE and stays so when it has no display or quartz frequency, or
		// when scheduleJob throws.
		task.setJobState(JobState.INACTIVE);
		if (task.getDisplayFrequency() == null) {
			return;
		}
		if (task.getQuartzFrequency() == null) {
			return;
		}
		switch (task.getQuartzFrequency()) {
		case WEEKLY:
			// Trigger identity is the task name in a group named after the frequency, the same
			// pattern the other cases use. Ignoring misfires makes Quartz fire missed times as
			// soon as it can after recovering.
			getScheduler().scheduleJob(task.getJobDetail(), TriggerBuilder.newTrigger()
					.withIdentity(task.getTaskName(), Frequency.WEEKLY.toString())
					.withSchedule(
							CronScheduleBuilder.cronSchedule(String.format(decodeString(27680, -1555), this.hour, dayOfWeek))
									.withMisfireHandlingInstructionIgnoreMisfires()).build());
			break;
		case MONTHLY:
			getScheduler().scheduleJob(task.getJobDetail(), TriggerBuilder.newTrigger()
					.withIdentity(task.getTaskName(), Frequency.MONTHLY.toString())
					.withSchedule(
							CronScheduleBuilder.cronSchedule(String.format(decodeString(27693, 2991), this.hour))
									.withMisfireHandlingInstructionIgnoreMisfires()).build());
			break;
        case HOURLY:
            getScheduler().scheduleJob(task.getJobDetail(), TriggerBuilder.newTrigger()
                    .withIdentity(task.getTaskName(), Frequency.HOURLY.toString())
                    .withSchedule(
                            CronScheduleBuilder.cronSchedule(decodeString(27707, -16795))
                                    .withMisfireHandlingInstructionIgnoreMisfires()).build());
            break;
		case RANDOM_HOURLY:
    		// Uses a custom trigger from Triggers instead of a cron schedule; only its key is set
    		// here.
    		Triggers.RandomHourlyTrigger randomHourly = new Triggers.RandomHourlyTrigger();
    		randomHourly.setKey(new TriggerKey(task.getTaskName(), Frequency.RANDOM_HOURLY.toString()));
    		getScheduler().scheduleJob(task.getJobDetail(), randomHourly);
			break;
        case NO_TIME:
            // chained tasks are stored without a trigger of their own
            getScheduler().addJob(task.getJobDetail(), true);
            break;
		case DAILY:
			getScheduler().scheduleJob(task.getJobDetail(), TriggerBuilder.newTrigger()
					.withIdentity(task.getTaskName(), Frequency.DAILY.toString())
					.withSchedule(
							CronScheduleBuilder.cronSchedule(String.format(decodeString(27692, 15136), this.hour))
									.withMisfireHandlingInstructionIgnoreMisfires()).build());
			break;
		default:
			// A frequency not listed stores nothing in Quartz, yet the task still becomes ACTIVE
			// below.
			break;
		}
		// Reached only after the switch completes, so the ACTIVE state and its event follow a
		// successful registration.
		task.setJobState(JobState.ACTIVE);
        TaskEvents.JOB_STATE_UPDATED.publish(appContext, task.getTaskName(), null, task.getJobState(), null);
	}

	/**
	 * find job by jobId. First match returned.
	 *
	 * @param jobName
	 * @return TaskDetail or null
	 */
	public TaskEntry findTask(final String jobName) {
		// Linear scan in list order; a null or unknown name returns null.
		for (final TaskEntry taskDetail : getTaskList()) {
            if (taskDetail.getTaskName().equals(jobName)) {
				return taskDetail;
			}
		}
		return null;
	}

	/**
	 * @param taskList
	 * @return
	 */
	Set<Frequency> collectQuartzFrequencies(final LinkedList<TaskEntry> taskList) {
		// Unlike copyTasks, this adds the quartz frequency and skips NO_TIME, so the result holds
		// exactly the frequencies whose tasks own a trigger.
		final Set<Frequency> result = Sets.newHashSet();
		for (final TaskEntry task : taskList) {
			if (task.getDisplayFrequency() == null) {
				continue;
			}
			if (task.getQuartzFrequency() == null) {
				continue;
			}
			if (task.getQuartzFrequency() == Frequency.NO_TIME) {
				continue;
			}
			result.add(task.getQuartzFrequency());
		}
		return result;
	}

	/**
	 * Set the display and quartz frequency of a task; a chainable frequency that is already scheduled
	 * gets {@link Frequency#NO_TIME} as quartz frequency.
	 *
	 * @param task
	 * @param frequency
	 * @param quartzFrequencies
	 */
	void applyChaining(TaskEntry task, final Frequency frequency, Set<Frequency> quartzFrequencies) {
		// Both values are set to the requested frequency first; only the quartz one is lowered.
		// Example: with {DAILY} in the set, a chainable DAILY becomes NO_TIME, while a WEEKLY not
		// in the set stays WEEKLY.
		task.setDisplayFrequency(frequency);
		task.setQuartzFrequency(frequency);
		if (frequency == null) {
			return;
		}
		if (!frequency.isChainingApplicable()) {
			return;
		}
		if (!quartzFrequencies.contains(frequency)) {
			return;
		}
        task.setQuartzFrequency(Frequency.NO_TIME);
	}

	/**
	 * @return the taskList
	 */
	public LinkedList<TaskEntry> getTaskList() {
		// Returns the live list, so changes made by callers act directly on the scheduling state.
		return this.taskList;
	}

	/**
	 * @param taskList
	 *            the taskList to set
	 */
	protected void setTaskList(LinkedList<TaskEntry> taskList) {
		this.taskList = taskList;
	}

	protected void updateQuartzFrequencies() {
		// Must be called after any frequency change; changeFrequency calls it after applyChaining
		// and before scheduling.
		quartzFrequencies = collectQuartzFrequencies(getTaskList());
	}

	/**
	 * @return the quartzFrequencies
	 */
	private Set<Frequency> getQuartzFrequencies() {
		return this.quartzFrequencies;
	}

    public void dispatchToTasks(TaskContext taskContext, Frequency frequency, TaskType taskType, String artifactId, String taskArguments) {
        // Runs matching tasks directly in the caller's thread, bypassing Quartz. A task needs the
        // same display frequency and task type, plus the job data entry that executeJob later
        // reads.
        for (TaskEntry task : getTaskList()) {
            if (task.getDisplayFrequency() != frequency) {
                continue;
            }
            if (task.getTaskType() != taskType) {
                continue;
            }
            JobDataMap jobDataMap = task.getJobDetail().getJobDataMap();
            if (!jobDataMap.containsKey(decodeString(27705, 28874))) {
                continue;
            }
           
            executeJob(task.getJobDetail(), taskContext, task.getTaskType(), task.getDisplayFrequency(), artifactId, taskArguments);
        }
    }

    /**
     * run the task of the given job directly.
     * @param job
     * @param taskContext
     * @param taskType
     * @param frequency
     * @param domainName
     * @param taskArguments
     */
    private void executeJob(JobDetail job, TaskContext taskContext, TaskType taskType, Frequency frequency, String domainName, String taskArguments) {
        // The job description, not its key, is the name shown in these log lines.
        String taskName = job.getDescription();
        getLogger().debug(decodeString(27695, -10329) + taskName);
        try {
            LogContext.put(Pair.of(LogContextKey.OPML, StringUtils.substringBefore(domainName, "")));
            // The final argument is the job data string under the key that dispatchToTasks checked
            // for.
            new TaskExecutor().execute(taskContext, taskType, frequency, domainName, taskArguments, job.getJobDataMap().getString(decodeString(27705, 28874)));
            getLogger().debug(decodeString(27682, 32287) + taskName);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so dispatchToTasks continues with the next task.
            getLogger().log(LogLevel.ERROR, decodeString(27706, -10216) + taskName, e);
        } finally {
            // Clearing in finally keeps one task's log context from carrying over to the next task
            // on the same thread.
            LogContext.clear();
        }

    }

    private static String unmask(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            // Combining the block key with the positional mask gives a per-character XOR value;
            // applying the same operation twice restores the input.
            chars[index] = (char) (chars[index] ^ (key ^ SEGMENT_MASKS[index % 7]));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * The id is XORed with a constant to pick a slot, and the result is cached after the first
     * decode. The seed's low byte and second byte each have a table offset subtracted and are
     * wrapped into 0..255; for example, 10 minus 30 gives -20, which becomes 236. Even and odd
     * positions use separate keys, and each key is rotated right by three bits within a byte and
     * mixed with the character just decoded.
     */
    private static String decodeString(int id, int seed) {
        int index = (id ^ 0x6c28) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int offset = KEY_TABLE[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
