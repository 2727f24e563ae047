/*
 * Keeps an ordered list of cloned TaskEntry objects and registers them as jobs on a Quartz
 * Scheduler. Tasks that share a chainable frequency form a chain in list order: only the first of
 * each such frequency gets a real trigger, the rest are stored with NO_TIME and the chained job
 * listener receives a map from each job key to the next one. The constructor clones the tasks and
 * registers the listener, start publishes a TaskContext into the scheduler context and starts
 * Quartz, and resetSchedule clears Quartz and schedules every task again. changeFrequency and
 * incoming QUARTZ_TASK_SCHEDULER messages reschedule single tasks and rebuild the chain map, while
 * fireTasks runs matching jobs directly in the calling thread.
 */
package com.lorlator.core.schedule;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageHandler;
import com.lorlator.messaging.MessageType;
import com.lorlator.messaging.YesNo2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.TaskSchedulingException;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.core.quartz.TaskEvents;
import com.lorlator.config.app.AppSettings;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.JobState;
import com.lorlator.schedule.LogData;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskDetail;
import com.lorlator.schedule.TaskLogger;
import com.lorlator.schedule.TaskType;
import com.lorlator.schedule.Triggers;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.tracking.TaskTimingTracker;
import com.lorlator.util.tracking.TxCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;

public class TaskScheduler implements MessageHandler {
  /**
   * List order matters: it decides which task heads each chain, which task triggerFirstTask fires
   * and which trigger getNextFireTime reads.
   */
  private LinkedList<TaskEntry> tasks = Lists.newLinkedList();
  private static final String stringKey;
  /**
   * Created by a field initializer, so it already exists when the constructor's replaceTasks call
   * passes it the chain map.
   */
  private final com.lorlator.schedule.listener.ChainedJobListener jobListener = new com.lorlator.schedule.listener.ChainedJobListenerImpl(decodeString(-24573, 8023));
  protected final Scheduler scheduler;
  /**
   * Hour and minute come from AppSettings and are formatted into the cron expressions built in
   * scheduleTask.
   */
  private final int hour;
  private final int minute;
  /**
   * Quartz frequencies that currently own a real trigger, rebuilt by updateChainFrequencies and
   * consulted by changeFrequency to decide whether a moved task joins a chain.
   */
  private Set<Frequency> chainFrequencies = Collections.emptySet();
  private final ContextManager context;
  /**
   * Filled by the static initializer; decodedStrings is a lazily filled cache with one slot per
   * entry.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Seed for decodeString, chosen by the first character of an encoded string.
  private static final int[] KEY_TABLE = {
      127, 169, 233, 87, 77, 243, 75, 103, 82, 83, 111, 124, 10, 41, 151, 138,
      197, 201, 232, 24, 168, 216, 165, 104, 1, 61, 64, 163, 130, 113, 145, 18,
      251, 177, 139, 78, 14, 60, 182, 245, 166, 203, 193, 28, 121, 123, 141, 73,
      79, 192, 93, 12, 92, 186, 207, 135, 211, 134, 250, 62, 114, 36, 213, 209,
      35, 16, 196, 194, 179, 126, 11, 100, 215, 160, 106, 95, 17, 142, 131, 184,
      85, 37, 86, 178, 155, 226, 220, 242, 29, 234, 181, 107, 120, 173, 57, 59,
      137, 3, 84, 225, 190, 183, 231, 161, 240, 20, 81, 205, 52, 0, 46, 30,
      13, 98, 101, 249, 148, 68, 229, 218, 253, 90, 188, 133, 144, 15, 247, 128,
      69, 219, 94, 116, 170, 2, 195, 47, 157, 97, 199, 34, 172, 174, 221, 236,
      70, 212, 185, 241, 50, 176, 117, 210, 153, 204, 76, 175, 96, 189, 89, 65,
      222, 5, 56, 19, 25, 71, 208, 112, 214, 102, 254, 9, 246, 158, 115, 228,
      44, 152, 7, 109, 66, 248, 129, 63, 200, 187, 67, 136, 198, 180, 4, 191,
      23, 125, 227, 33, 74, 108, 156, 206, 252, 55, 118, 238, 164, 149, 223, 72,
      202, 146, 105, 237, 88, 80, 235, 22, 159, 119, 217, 48, 230, 171, 38, 147,
      58, 27, 132, 154, 239, 54, 99, 255, 150, 162, 39, 224, 244, 51, 110, 43,
      26, 167, 140, 49, 6, 53, 21, 8, 32, 31, 122, 143, 40, 45, 42, 91
  };

  public TaskScheduler(AppSettings appSettings, ContextManager context, Scheduler scheduler) {
    this(appSettings, context, scheduler, new ArrayList());
  }

  /**
   * A null or empty task collection falls back to the DefaultTasks singleton's list; either way
   * the tasks are cloned, not kept.
   */
  public TaskScheduler(AppSettings appSettings, ContextManager context, Scheduler scheduler, Collection<TaskEntry> tasks) {
    this.scheduler = scheduler;
    this.context = context;
    this.hour = appSettings.getScheduleHour();
    this.minute = appSettings.getScheduleMinute();
    this.replaceTasks(CollectionUtils.isNotEmpty(tasks) ? tasks : DefaultTasks.getInstance().getTasks());

    try {
      // Registration failure aborts construction with TaskSchedulingException, so no instance
      // exists without the chain listener attached.
      scheduler.getListenerManager().addJobListener(this.jobListener);
    } catch (SchedulerException e) {
      throw new TaskSchedulingException(decodeString(-24569, -31510), e);
    }
  }

  public TaskContext createTaskContext(ContextManager context, AccessChecker approvalWorkflow) {
    return new TaskContext(context, new TaskLogger(), approvalWorkflow);
  }

  public final void start() {
    try {
      // The TaskContext is put into the scheduler context before start, so jobs can read it from
      // their first firing.
      this.getScheduler().getContext().put(decodeString(-24570, 26838), this.createTaskContext(this.context, this.context.getAccessChecker()));
      this.getScheduler().start();
    } catch (Exception e) {
      throw new TaskSchedulingException(decodeString(-24566, 453), e);
    }
  }

  public void shutdown() {
    try {
      this.getScheduler().shutdown();
      // Removes the scheduler's name from Quartz's process-wide SchedulerRepository; a
      // SchedulerException from either call is ignored.
      SchedulerRepository.getInstance().remove(this.getScheduler().getSchedulerName());
    } catch (SchedulerException e) {
      ;
    }

  }

  /**
   * Null filters match everything; tasks without a display frequency are never listed.
   */
  public List<TaskDetail> listTasks(Frequency displayFrequency, TaskType taskType) {
    List<TaskDetail> taskList = Lists.newArrayList();
    Iterator iterator = this.getTasks().iterator();

    while (iterator.hasNext()) {
      TaskEntry t = (TaskEntry) iterator.next();

      if (t.getDisplayFrequency() == null) {
        continue;
      }

      boolean shouldBeListed = true;
      if (shouldBeListed && displayFrequency != null) {
        shouldBeListed = displayFrequency.equals(t.getDisplayFrequency());
      }

      if (shouldBeListed && taskType != null) {
        shouldBeListed = taskType.equals(t.getTaskType());
      }

      if (shouldBeListed) {
        try {
          // The listed entry itself is mutated: its nextFireTime field is overwritten on each
          // listing.
          t.nextFireTime = this.getNextFireTime(t);
          t.getTaskLogger();
        } catch (SchedulerException e) {
          // the task is still listed, without its next fire time
        }

        taskList.add(t);
      }
    }

    return taskList;
  }

  public List<LogData> fetchLogs(String taskName) {
    // Returns a new list, empty when no task has the given name.
    List result = new ArrayList();
    if (this.findTask(taskName) != null) {
      result.addAll(this.findTask(taskName).getTaskLogger().listLogData());
    }

    return result;
  }

  public void runTasks(List<String> taskNames) {
    // Null or empty input does nothing; any failure, including a name with no task, is wrapped in
    // TaskSchedulingException, and names triggered before the failure stay triggered.
    if (!CollectionUtils.isEmpty(taskNames)) {
      try {
        Iterator e = taskNames.iterator();

        while (e.hasNext()) {
          String t = (String) e.next();
          TaskEntry scheduledTask = this.findTask(t);
          // The PENDING state is set and published before the job is handed to Quartz.
          scheduledTask.setJobState(JobState.PENDING);
          TaskEvents.JOB_STATE_UPDATED.publish(this.context, t, null, scheduledTask.getJobState(), (Frequency) null);
          LoggerFactory.getLogger().info(decodeString(-24576, -21307) + t);
          JobDataMap data = new JobDataMap();
          // Each manual firing carries this flag in its trigger data so the chained listener can
          // tell it apart from a scheduled run.
          data.put(com.lorlator.schedule.listener.ChainedJobListenerImpl.MANUAL_RUN_KEY, true);
          this.getScheduler().triggerJob(scheduledTask.getJobDetail().getKey(), data);
        }
      } catch (Exception ex) {
        throw new TaskSchedulingException(decodeString(-24561, -8106), ex);
      }

    }
  }

  public void triggerFirstTask() {
    Iterator e = this.getTasks().iterator();

    TaskEntry scheduledTask;
    while (e.hasNext()) {
      scheduledTask = (TaskEntry) e.next();
      scheduledTask.setJobState(JobState.PENDING);
      TaskEvents.JOB_STATE_UPDATED.publish(this.context, scheduledTask.getTaskName(), null, scheduledTask.getJobState(), (Frequency) null);
    }

    // Every task is marked PENDING, but only the first list entry's job is triggered here; an
    // empty list makes get(0) throw before the try block.
    scheduledTask = this.getTasks().get(0);
    LoggerFactory.getLogger().info(decodeString(-24563, -23318) + scheduledTask.getTaskName());

    try {
      this.getScheduler().triggerJob(scheduledTask.getJobDetail().getKey());
    } catch (Exception ex) {
      throw new TaskSchedulingException(decodeString(-24561, -8106), ex);
    }
  }

  protected Date getNextFireTime(TaskDetail task) throws SchedulerException {
    TaskEntry scheduledTemplate = null;
    // Returns the next fire time of the first task with the same display frequency, which for a
    // chain is the head holding the real trigger; null when no task matches.
    Iterator t = this.getTasks().iterator();

    while (t.hasNext()) {
      TaskEntry candidate = (TaskEntry) t.next();
      // Frequencies are compared by identity, so a null display frequency matches the first task
      // whose display frequency is also null.
      if (candidate.getDisplayFrequency() == task.getDisplayFrequency()) {
        scheduledTemplate = candidate;
        break;
      }
    }

    if (scheduledTemplate == null) {
      return null;
    }

    return this.getScheduler().getTrigger(Triggers.getKey(scheduledTemplate)).getNextFireTime();
  }

  protected Scheduler getScheduler() {
    return this.scheduler;
  }

  @Override
  public void handleMessage(Message message) {
    if (message.getType() == MessageType.QUARTZ_TASK_SCHEDULER) {
      // Frequency changes arriving by message pass NO, so they do not publish a
      // TASK_FREQUENCY_CHANGED event of their own.
      TaskEvents.dispatch(message, this::findTask, getScheduler(), (taskName, frequency) -> changeFrequency(taskName, frequency, YesNo2.NO));
    }

  }

  public final void replaceTasks(Collection<TaskEntry> tasks) {
    // Only the in-memory list and chain map change here; nothing is registered with Quartz until
    // resetSchedule or scheduleTask runs.
    this.setTasks(this.cloneTasks(tasks));
    this.updateChainFrequencies();
    this.updateChainLinks();
  }

  public final void resetSchedule() {
    try {
      LoggerFactory.getLogger().info(decodeString(-24552, 31556));
      // Quartz clear removes all jobs and triggers first, so each task is then scheduled in list
      // order and chain heads get their triggers again.
      this.getScheduler().clear();
      Iterator iterator = this.getTasks().iterator();

      while (iterator.hasNext()) {
        TaskEntry task = (TaskEntry) iterator.next();
        this.scheduleTask(task);
      }

    } catch (Exception e) {
      throw new TaskSchedulingException(decodeString(-24549, 790), e);
    }
  }

  public final void refreshJobStates() {
    LoggerFactory.getLogger().info(decodeString(-24562, -6077));
    Iterator iterator = this.getTasks().iterator();

    while (iterator.hasNext()) {
      TaskEntry task = (TaskEntry) iterator.next();
      // Only INACTIVE tasks change: one with a display frequency becomes ACTIVE, others stay
      // INACTIVE, and no state event is published.
      if (task.getJobState() == JobState.INACTIVE) {
        JobState newState = task.getDisplayFrequency() != null ? JobState.ACTIVE : JobState.INACTIVE;
        task.setJobState(newState);
      }
    }

  }

  public void changeFrequency(String taskName, Frequency newFrequency) throws SchedulerException {
    this.changeFrequency(taskName, newFrequency, YesNo2.YES);
  }

  void changeFrequency(String taskName, Frequency newFrequency, YesNo2 fireEvent) throws SchedulerException {
    TaskEntry task = this.findTask(taskName);

    if (task == null) {
      return;
    }

    // An unknown task or an unchanged frequency returns without touching Quartz or publishing
    // anything.
    if (task.getDisplayFrequency() == newFrequency) {
      return;
    }

    // The old job is removed first so scheduleTask can register the task again under its new
    // trigger.
    if (this.getScheduler().checkExists(task.getJobDetail().getKey())) {
      this.getScheduler().deleteJob(task.getJobDetail().getKey());
    }

    // Checked against the frequencies held before this change: moving a task to WEEKLY while
    // another task owns a WEEKLY trigger turns it into NO_TIME when WEEKLY is chainable.
    this.assignChainFrequency(task, newFrequency, this.getChainFrequencies());
    this.updateChainFrequencies();
    task.setDisplayFrequency(newFrequency);
    if (newFrequency != null) {
      // The frequency name is stored in the job's data map; a null frequency leaves the old entry
      // in place.
      task.getJobDetail().getJobDataMap().put(decodeString(-24574, 4473), newFrequency.name());
    }

    this.scheduleTask(task);
    this.updateChainLinks();
    // Links are rebuilt after rescheduling so the listener's map reflects the task's new group.
    if (fireEvent == YesNo2.YES) {
      this.fireFrequencyChanged(taskName, newFrequency);
    }
  }

  void fireFrequencyChanged(String taskName, Frequency newFrequency) {
    TaskEvents.TASK_FREQUENCY_CHANGED.publish(this.context, taskName, null, (JobState) null, newFrequency);
  }

  // Links each task to the next task of the same chainable frequency.
  protected void updateChainLinks() {
    // Tasks are grouped by display frequency in list order; the LinkedListMultimap keeps insertion
    // order per key.
    LinkedListMultimap tasksByFrequency = this.groupByFrequency(this.getTasks());
    Map taskChain = Maps.newHashMap();

    // Only chainable frequencies produce links; for tasks A, B, C in one such group the map holds
    // A to B and B to C, and C maps to nothing.
    for (Frequency freq : Frequency.valuesWithChainingApplicable()) {
      TaskEntry previous = null;

      TaskEntry current;
      for (Iterator chainIterator = tasksByFrequency.get(freq).iterator();
           chainIterator.hasNext(); previous = current) {
        current = (TaskEntry) chainIterator.next();
        if (previous == null) {
          continue;
        }

        taskChain.put(previous.getJobDetail().getKey(), current.getJobDetail().getKey());
      }
    }

    // The whole map is replaced on each call, so links for tasks that left a group disappear.
    this.jobListener.setChains(taskChain);
  }

  protected LinkedList<TaskEntry> cloneTasks(Collection<TaskEntry> templates) {
    // Collects frequencies that already received a real trigger while walking the templates, so
    // later tasks of the same chainable frequency become NO_TIME.
    Set quartzFrequencies = Sets.newHashSet();
    LinkedList clones = Lists.newLinkedList();

    TaskEntry clone;
    for (Iterator iterator = templates.iterator(); iterator.hasNext();
         clones.add(clone)) {
      TaskEntry source = (TaskEntry) iterator.next();
      Frequency displayFrequency = source.getDisplayFrequency();
      clone = source.clone();
      // With two DAILY templates and DAILY chainable, the first keeps DAILY as its quartz
      // frequency and is recorded; the second finds DAILY recorded and gets NO_TIME.
      this.assignChainFrequency(clone, displayFrequency, quartzFrequencies);
      if (clone.getQuartzFrequency() != null && clone.getQuartzFrequency() != Frequency.NO_TIME) {
        quartzFrequencies.add(displayFrequency);
      }
    }

    return clones;
  }

  protected LinkedListMultimap<Frequency, TaskEntry> groupByFrequency(LinkedList<TaskEntry> taskList) {
    LinkedListMultimap tasksByFrequency = LinkedListMultimap.create();

    TaskEntry task;
    // The multimap put runs in the loop's update clause, after each task is read.
    for (Iterator iterator = taskList.iterator(); iterator.hasNext();
         tasksByFrequency.put(task.getDisplayFrequency(), task)) {
      task = (TaskEntry) iterator.next();
    }

    return tasksByFrequency;
  }

  protected void scheduleTask(TaskEntry task) throws SchedulerException {
    // Starts INACTIVE, so a task without a display or quartz frequency returns still INACTIVE and
    // without an event.
    task.setJobState(JobState.INACTIVE);

    if (task.getDisplayFrequency() == null) {
      return;
    }

    if (task.getQuartzFrequency() == null) {
      return;
    }

    // Each cron trigger is identified by the task name with the frequency name as group, and
    // misfired firings are ignored rather than replayed.
    switch (task.getQuartzFrequency()) {
      case HOURLY:
        this.getScheduler().scheduleJob(task.getJobDetail(), TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.HOURLY.toString()).withSchedule(CronScheduleBuilder.cronSchedule(decodeString(-24572, -24843)).withMisfireHandlingInstructionIgnoreMisfires()).build());
        break;
      case DAILY:
        // The cron pattern from the string table is formatted with the configured hour; the weekly
        // one uses hour and minute.
        this.getScheduler().scheduleJob(task.getJobDetail(), TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.DAILY.toString()).withSchedule(CronScheduleBuilder.cronSchedule(String.format(decodeString(-24575, -18306), Integer.valueOf(this.hour))).withMisfireHandlingInstructionIgnoreMisfires()).build());
        break;
      case WEEKLY:
        this.getScheduler().scheduleJob(task.getJobDetail(), TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.WEEKLY.toString()).withSchedule(CronScheduleBuilder.cronSchedule(String.format(decodeString(-24568, -13052), new Object[]{Integer.valueOf(this.hour), Integer.valueOf(this.minute)})).withMisfireHandlingInstructionIgnoreMisfires()).build());
        break;
      case MONTHLY:
        this.getScheduler().scheduleJob(task.getJobDetail(), TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.MONTHLY.toString()).withSchedule(CronScheduleBuilder.cronSchedule(String.format(decodeString(-24551, -16758), Integer.valueOf(this.hour))).withMisfireHandlingInstructionIgnoreMisfires()).build());
        break;
      case NO_TIME:
        // stored without a trigger; it runs only through its chain
        this.getScheduler().addJob(task.getJobDetail(), true);
        break;
      case RANDOM_HOURLY:
        Triggers.RandomHourlyTrigger trigger = new Triggers.RandomHourlyTrigger();
        trigger.setKey(new TriggerKey(task.getTaskName(), Frequency.RANDOM_HOURLY.toString()));
        // The random hourly trigger uses the same name and group pattern but is built by the
        // Triggers helper instead of a cron expression.
        this.getScheduler().scheduleJob(task.getJobDetail(), trigger);
    }

    // Reached after every switch branch completes, including NO_TIME, so chained tasks also report
    // ACTIVE.
    task.setJobState(JobState.ACTIVE);
    TaskEvents.JOB_STATE_UPDATED.publish(this.context, task.getTaskName(), null, task.getJobState(), (Frequency) null);
  }

  /**
   * Linear search by exact name; the first match wins and null means no such task.
   */
  public TaskEntry findTask(String taskName) {
    Iterator iterator = this.getTasks().iterator();

    while (iterator.hasNext()) {
      TaskEntry task = (TaskEntry) iterator.next();

      if (task.getTaskName().equals(taskName)) {
        return task;
      }
    }

    return null;
  }

  /**
   * Only tasks with a display frequency and a quartz frequency other than NO_TIME contribute, so
   * the result names the frequencies that own real triggers.
   */
  Set<Frequency> collectQuartzFrequencies(LinkedList<TaskEntry> tasks) {
    Set result = Sets.newHashSet();
    Iterator t = tasks.iterator();

    while (t.hasNext()) {
      TaskEntry scheduledTask = (TaskEntry) t.next();

      if (scheduledTask.getDisplayFrequency() == null) {
        continue;
      }

      if (scheduledTask.getQuartzFrequency() == null) {
        continue;
      }

      if (scheduledTask.getQuartzFrequency() == Frequency.NO_TIME) {
        continue;
      }

      result.add(scheduledTask.getQuartzFrequency());
    }

    return result;
  }

  // A chainable frequency that already has a scheduled task gets NO_TIME, so the task runs through the chain.
  void assignChainFrequency(TaskEntry task, Frequency displayFrequency, Set<Frequency> chainSchedulers) {
    // Both frequencies start equal; only the last branch below diverges them.
    task.setDisplayFrequency(displayFrequency);
    task.setQuartzFrequency(displayFrequency);

    if (displayFrequency == null) {
      return;
    }

    if (!displayFrequency.isChainingApplicable()) {
      return;
    }

    // A chainable frequency with no trigger yet keeps its own value, making this task the head of
    // its chain.
    if (!chainSchedulers.contains(displayFrequency)) {
      return;
    }

    task.setQuartzFrequency(Frequency.NO_TIME);
  }

  /**
   * Returns the live list, so callers see and can change the scheduler's own entries.
   */
  public LinkedList<TaskEntry> getTasks() {
    return this.tasks;
  }

  protected void setTasks(LinkedList<TaskEntry> tasks) {
    this.tasks = tasks;
  }

  /**
   * Must run after any change to quartz frequencies, since changeFrequency reads this set for the
   * next task it moves.
   */
  protected void updateChainFrequencies() {
    this.chainFrequencies = this.collectQuartzFrequencies(this.getTasks());
  }

  private Set<Frequency> getChainFrequencies() {
    return this.chainFrequencies;
  }

  /**
   * Runs synchronously in the caller's thread, bypassing Quartz; display frequency and task type
   * are matched by identity.
   */
  public void fireTasks(TaskContext taskContext, Frequency displayFrequency, TaskType taskType, String traceId, String traceTarget) {
    Iterator i = this.getTasks().iterator();

    while (i.hasNext()) {
      TaskEntry task = (TaskEntry) i.next();

      if (task.getDisplayFrequency() != displayFrequency) {
        continue;
      }

      if (task.getTaskType() != taskType) {
        continue;
      }

      // Only jobs whose data map holds this key are executed, and its value is passed to the
      // executor.
      if (task.getJobDetail().getJobDataMap().containsKey(decodeString(-24550, -19158))) {
        this.executeJob(task.getJobDetail(), taskContext, task.getTaskType(), task.getDisplayFrequency(), traceId, traceTarget);
      }
    }

  }

  private void executeJob(JobDetail jobDetail, TaskContext taskContext, TaskType taskType, Frequency displayFrequency, String traceId, String traceTarget) {
    String jobDescription = jobDetail.getDescription();
    LoggerFactory.getLogger().debug(decodeString(-24564, 17640) + jobDescription);

    try {
      // The timing source is set before execution and cleared in finally, so it does not leak to
      // later work on this thread.
      TaskTimingTracker.setSource(Pair.of(TxCategory.OPML, StringUtils.substringBefore(traceId, "")));
      com.lorlator.R.TaskExecutor e = new com.lorlator.R.TaskExecutor();
      e.execute(taskContext, taskType, displayFrequency, traceId, traceTarget, jobDetail.getJobDataMap().getString(decodeString(-24550, -19158)));
      LoggerFactory.getLogger().debug(decodeString(-24571, 27756) + jobDescription);
    } catch (Exception ex) {
      // Failures are logged and swallowed, so fireTasks continues with the remaining tasks.
      LoggerFactory.getLogger().log(LogLevel.ERROR, decodeString(-24565, -4809) + jobDescription, ex);
      return;
    } finally {
      TaskTimingTracker.clearSource();
    }
  }

  static {
    // Unpacks the encoded string table read by decodeString.
    int[] mask = {58, 69, 16, 84, 153, 102, 189};
    // Fills a 20-slot table from two packed blocks, each with its own starting key and first chunk
    // length.
    String[] strings = new String[20];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 32;
    int position = -1;
    int key = 238;
    boolean secondBlock = false;

    while (true) {
      position++;
      // The character after each chunk gives the next chunk's length; the position increment at
      // the loop top skips over it.
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        // Every character is XORed with the block key combined with a seven-entry mask chosen by
        // its index within the chunk.
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chars.length);

      strings[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (secondBlock) {
        break;
      }

      // After the first block ends, the same loop restarts on the second block with a new key and
      // first length, then stops.
      packed = "";
      packedLength = packed.length();
      chunkLength = 27;
      position = -1;
      key = 182;
      secondBlock = true;
    }

    // The cache array and the encoded table must both exist before decodeString is called, which
    // is why stringKey is computed last.
    encodedStrings = strings;
    decodedStrings = new String[20];
    stringKey = decodeString(-24567, 7404);
  }

  // Decodes and caches one entry of the string table.
  private static String decodeString(int id, int seed) {
    // The id selects a slot by XOR and keeping the low 16 bits; an id whose low 16 bits are 0xA003
    // selects slot 9.
    int index = (id ^ 0xffffa00a) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      // The start value is looked up in KEY_TABLE by the low byte of the encoded entry's first
      // character.
      int start = KEY_TABLE[chars[0] & 0xff];

      // Even and odd positions use separate keys from the seed's low and second bytes, wrapped
      // into 0 to 255; with seed 0x1234 and start 0x20, evenKey is 0x14 and oddKey is 0x12 minus
      // 0x20 plus 256, which is 242.
      int evenKey = (seed & 0xff) - start;
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((seed & 0xffff) >>> 8) - start;
      if (oddKey < 0) {
        oddKey += 256;
      }

      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // After each character the key is rotated right by three bits within a byte and XORed
          // with the decoded character, so each output depends on all earlier ones at that parity.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }

      // The decoded entry is interned and cached, so later calls with the same id return the same
      // instance without decoding again.
      decodedStrings[index] = new String(chars).intern();
    }

    return decodedStrings[index];
  }
}
