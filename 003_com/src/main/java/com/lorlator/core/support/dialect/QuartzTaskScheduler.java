/*
 * Keeps an ordered list of task entries and registers each one with a Quartz scheduler as a job
 * with a cron or custom trigger. Tasks that share a frequency for which chaining applies are
 * linked, so that one task holds the timed trigger and the rest are stored without one. A map from
 * each such job key to the next is handed to the registered job listener. setTasks copies the
 * entries, records which frequencies already have a timed task and rebuilds that map, while
 * rescheduleAll clears the scheduler and registers every entry again. Frequency changes, manual
 * triggers, next-fire-time and log queries, and messages on the scheduler channel all look tasks
 * up by name in this same list.
 */
package com.lorlator.core.support.dialect;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.TaskSchedulingException;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.core.quartz.TaskEvents;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageHandler;
import com.lorlator.messaging.MessageType;
import com.lorlator.messaging.YesNo2;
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
import com.lorlator.util.cache.LogContext;
import com.lorlator.util.cache.LogContextKey;
import com.lorlator.util.logging.BaseLogger;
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
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;

/**
 * Schedules the application's tasks with Quartz.
 */
public class QuartzTaskScheduler implements MessageHandler {

    /**
     * Packed entries filled once during class initialisation; decryptString reads the entry at the
     * index it derives from its first argument.
     */
    private static final String[] encodedStrings;

    /**
     * Per-index cache for decryptString, filled lazily; an index is decoded at most once and the
     * cached result is returned on every later call.
     */
    private static final String[] decodedStrings;

    private static final String STARTUP_TEXT;

    static {
        // Both unpackStrings calls write into this one array, and the second continues at the
        // index returned by the first, so together they must fit in 20 slots.
        String[] strings = new String[20];
        int count = unpackStrings("", '#', 212, strings, 0);
        unpackStrings("", '\f', 50, strings, count);
        encodedStrings = strings;
        decodedStrings = new String[20];
        // decryptString reads both encodedStrings and decodedStrings, so it can only run after
        // both arrays have been assigned above; moving this line higher would reach null arrays.
        STARTUP_TEXT = decryptString(-5557, -3896);
    }

    /**
     * Added to the scheduler's listener manager in the constructor; its chain map is replaced as a
     * whole each time updateFrequencyChaining runs.
     */
    private final ChainedJobListener jobListener = new ChainedJobListenerImpl(decryptString(-5563, -25609));
    protected final Scheduler scheduler;

    /**
     * Taken from the settings once at construction and substituted into the cron expressions in
     * scheduleTask; changing the settings later does not move triggers that already exist.
     */
    private final int hour;

    /**
     * Used only by the weekly trigger; the daily and monthly expressions are formatted with the
     * hour alone.
     */
    private final int minute;

    /**
     * The live list that every lookup, query and scheduling method walks, in insertion order;
     * setTaskList replaces it as a whole, while its entries are changed in place.
     */
    private LinkedList<TaskEntry> tasks = Lists.newLinkedList();

    /**
     * Quartz frequencies that currently have at least one timed trigger, as found by
     * collectFrequencies; it stays empty until setTasks runs and decides in changeFrequency
     * whether a moved task joins a chain instead of getting its own trigger.
     */
    private Set<Frequency> activeFrequencies = Collections.emptySet();
    private final ContextManager appContext;

    public QuartzTaskScheduler(AppSettings configContext, ContextManager appContext, final Scheduler scheduler) {
        // An empty list makes the main constructor fall back to the default task set.
        this(configContext, appContext, scheduler, new ArrayList<TaskEntry>());
    }

    public QuartzTaskScheduler(AppSettings configContext, ContextManager appContext, final Scheduler scheduler, final Collection<TaskEntry> tasks) {
        this.scheduler = scheduler;
        this.appContext = appContext;
        hour = configContext.getScheduleHour();
        minute = configContext.getScheduleMinute();

        // A null or empty collection selects DefaultTasks; field initialisers have already run at
        // this point, so updateFrequencyChaining inside setTasks can hand its chains to
        // jobListener before the listener is registered below.
        setTasks(CollectionUtils.isNotEmpty(tasks) ? tasks : DefaultTasks.getInstance().getTasks());

        try {
            // If registration fails, the constructor ends with a TaskSchedulingException and no
            // instance is returned.
            scheduler.getListenerManager().addJobListener(jobListener);
        } catch (final SchedulerException e) {
            throw new TaskSchedulingException(decryptString(-5568, 29021), e);
        }
    }

    /**
     * Builds a fresh TaskLogger on every call, and subclasses may override it; start2 calls it
     * once per start.
     */
    public TaskContext createTaskContext(ContextManager appContext, AccessChecker accessChecker) {
        return new TaskContext(appContext, new TaskLogger(), accessChecker);
    }

    public final void start2() {
        try {
            // The context is stored before start() so that it is already in the scheduler context
            // when the first job can fire; any exception here, including one from
            // getAccessChecker, is wrapped and the scheduler is not started.
            getScheduler().getContext().put(
                    decryptString(-5554, -18849),
                    createTaskContext(appContext, appContext.getAccessChecker()));
            getScheduler().start();
        } catch (final Exception e) {
            throw new TaskSchedulingException(decryptString(-5566, 4354), e);
        }
    }

    public void stop() {
        try {
            // Quartz shutdown stops the scheduler; removing it from the SchedulerRepository means
            // that name no longer resolves to this stopped instance.
            getScheduler().shutdown();
            // If shutdown throws, this removal is skipped, and the SchedulerException is
            // swallowed, so stop never reports a failure to its caller.
            SchedulerRepository.getInstance().remove(getScheduler().getSchedulerName());
        } catch (final SchedulerException ignored) {
        }
    }

    /**
     * Returns a list of tasks matching either the specified frequency and/or type.
     * The list also has the next fire time for each task in the list.
     */
    public List<TaskDetail> getTasks(Frequency frequency, TaskType taskType) {

        // Filters are applied in turn; a null frequency or type matches every task, so
        // getTasks(null, null) returns every task that has a display frequency.
        final List<TaskDetail> ret = Lists.newArrayList();

        for (final TaskEntry task : getTaskList()) {
            // Tasks without a display frequency are never returned, whatever filters are given.
            if (task.getDisplayFrequency() == null) {
                continue;
            }
            if (frequency != null && !frequency.equals(task.getDisplayFrequency())) {
                continue;
            }
            if (taskType != null && !taskType.equals(task.getTaskType())) {
                continue;
            }

            //get nextFireTime
            try {
                // The result is written onto the entry held in the task list, so the returned
                // items are the live entries; if the lookup throws, the entry keeps whatever fire
                // time it had before.
                task.nextFireTime = getNextFireTime2(task);
            } catch (final SchedulerException ignored) {
            }

            // A TaskEntry is added to a list of TaskDetail, so entries are returned directly
            // rather than converted.
            ret.add(task);

        }

        return ret;
    }

    public List<LogData> getLogs(String taskName) {
        // An unknown name gives an empty list rather than null.
        List<LogData> merged = new ArrayList<>();
        if (findTask(taskName) != null) {
            merged.addAll(findTask(taskName).getTaskLogger().listLogData());
        }
        return merged;
    }

    public void triggerTasks(List<String> taskNames) {

        // A null or empty list returns before touching the scheduler.
        if (CollectionUtils.isEmpty(taskNames)) {
            return;
        }
        try {
            for (final String taskName : taskNames) {
                // An unknown name makes findTask return null, so the next call fails and the loop
                // ends with a TaskSchedulingException; names earlier in the list have already been
                // triggered by then.
                final TaskEntry task = findTask(taskName);
                // The state is set to PENDING and published before the job is triggered, so
                // listeners see PENDING even if triggerJob then fails.
                task.setJobState(JobState.PENDING);
                TaskEvents.JOB_STATE_UPDATED.publish(appContext, taskName, null, task.getJobState(), null);
                BaseLogger.getDefaultLogger().info(decryptString(-5565, -28884) + taskName);
                JobDataMap dataMap = new JobDataMap();
                // mark the run as forced for the job listener
                dataMap.put(ChainedJobListenerImpl.MANUAL_RUN_KEY, true);
                // Quartz fires the job once, immediately, with this data map attached to the
                // one-off trigger; the job's own schedule is unchanged.
                getScheduler().triggerJob(task.getJobDetail().getKey(), dataMap);
            }
        } catch (Exception e) {
            throw new TaskSchedulingException(decryptString(-5560, 25849), e);
        }

    }

    public void triggerFirstTask() {

        // Every task is marked PENDING and announced, but only the first one in list order is
        // triggered below.
        for (final TaskEntry task : getTaskList()) {
            task.setJobState(JobState.PENDING);
            TaskEvents.JOB_STATE_UPDATED.publish(appContext, task.getTaskName(), null, task.getJobState(), null);
        }

        // With an empty task list this get throws IndexOutOfBoundsException, which is outside the
        // try block and so is not wrapped.
        final TaskEntry task = getTaskList().get(0);

        BaseLogger.getDefaultLogger().info(decryptString(-5562, -20484) + task.getTaskName());

        try {
            getScheduler().triggerJob(task.getJobDetail().getKey());
        } catch (Exception e) {
            throw new TaskSchedulingException(decryptString(-5560, 25849), e);
        }
    }

    /**
     * Looks for the first task in list order whose display frequency is the same as the given
     * detail's and returns the next fire time of that task's trigger; if no task has that
     * frequency, the result is null.
     */
    protected Date getNextFireTime2(TaskDetail detail) throws SchedulerException {
        TaskEntry task = null;
        for (final TaskEntry t : getTaskList()) {
            // Frequencies are compared by identity, which matches on the enum constant.
            if (t.getDisplayFrequency() == detail.getDisplayFrequency()) {
                task = t;
                break;
            }
        }
        return task == null ? null : getScheduler().getTrigger(com.lorlator.schedule.Triggers.getKey(task)).getNextFireTime();
    }

    /**
     * Every method reaches the scheduler through this accessor, so a subclass can supply another
     * instance here.
     */
    protected Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Passes messages of the Quartz task scheduler channel on to the task events.
     */
    @Override
    public void handleMessage(Message message) {
        // Messages of any other type are ignored.
        if (message.getType() != MessageType.QUARTZ_TASK_SCHEDULER) {
            return;
        }
        // Lookups go through findTask on the current list; the frequency callback passes NO, so
        // changes made through it do not publish TASK_FREQUENCY_CHANGED.
        TaskEvents.dispatch(message, this::findTask, getScheduler(),
                (taskName, frequency) -> changeFrequency(taskName, frequency, YesNo2.NO));
    }

    /**
     * Sets the tasks for a new active set.  Modifies a copy of the parameter, not the actual parameter.
     */
    public final void setTasks(Collection<TaskEntry> tasks) {
        // The order matters: the copies get their chaining frequencies first, activeFrequencies is
        // then read from the new list, and the chain map is built last from that same list;
        // nothing is registered with the scheduler here, which is left to rescheduleAll.
        setTaskList(copyTasks(tasks));
        updateActiveFrequencies();
        updateFrequencyChaining();
    }

    /**
     * Clears the scheduler and schedules every task again.
     */
    public final void rescheduleAll() {
        try {

            BaseLogger.getDefaultLogger().info(decryptString(-5556, -2924));

            // Quartz clear removes all jobs and triggers, so the scheduleJob calls below cannot
            // collide with keys that already exist; if one task fails, the tasks before it stay
            // scheduled and the rest are not.
            getScheduler().clear();
            for (final TaskEntry task : getTaskList()) {
                scheduleTask(task);
            }

        } catch (final Exception e) {
            throw new TaskSchedulingException(decryptString(-5541, -360), e);
        }
    }

    /**
     * Sets every inactive task to active, unless it has no display frequency.
     */
    public final void refreshJobStates() {
        // Only INACTIVE entries change; ACTIVE and PENDING entries keep their state.
        BaseLogger.getDefaultLogger().info(decryptString(-5559, -8253));
        for (final TaskEntry task : getTaskList()) {
            if (task.getJobState() != JobState.INACTIVE) {
                continue;
            }
            // An inactive task with no display frequency keeps the INACTIVE state.
            if (task.getDisplayFrequency() == null) {
                task.setJobState(JobState.INACTIVE);
            } else {
                task.setJobState(JobState.ACTIVE);
            }
        }
    }

    /**
     * Sets the frequency of an already scheduled task.  Also fires change task event.
     *
     * @param taskName  the name of the task
     * @param frequency the new frequency
     * @throws SchedulerException
     */
    public void setFrequency(String taskName, Frequency frequency) throws SchedulerException {

        // The public path always fires the change event, while the message callback in
        // handleMessage does not.
        changeFrequency(taskName, frequency, YesNo2.YES);

    }

    void changeFrequency(String taskName, Frequency frequency, YesNo2 fireEvent) throws SchedulerException {

        // A null task or an unchanged frequency returns early, with no scheduler change and no
        // event.
        final TaskEntry task = findTask(taskName);

        //abort if the task is already at the new frequency
        if (task == null || task.getDisplayFrequency() == frequency) {
            return;
        }

        // The old job and, by Quartz rules, its triggers are removed first, because scheduleJob
        // further down would fail on a job key that still exists.
        if (getScheduler().checkExists(task.getJobDetail().getKey())) {
            getScheduler().deleteJob(task.getJobDetail().getKey());
        }

        // activeFrequencies still reflects the state before this change, so if another task
        // already has a timed trigger at the new frequency, this task gets NO_TIME. For example,
        // if A has a timed trigger at a chaining frequency F and B moves to F, B is stored without
        // a trigger.
        applyChaining(task, frequency, getActiveFrequencies());
        // Recomputed after applyChaining so that the set now includes the moved task when it
        // received its own trigger.
        updateActiveFrequencies();

        task.setDisplayFrequency(frequency);

        if (frequency != null) {
            // The frequency name is recorded in the job's data map; moving a task to null leaves
            // any earlier entry in place.
            task.getJobDetail().getJobDataMap().put(decryptString(-5564, 31443), frequency.name());
        }

        // A null frequency leaves the task INACTIVE and unscheduled, since scheduleTask returns
        // early for it.
        scheduleTask(task);
        // The chain map is rebuilt after scheduling, and it follows list order, so a task moved
        // into an existing group is linked after the task that precedes it in the list.
        updateFrequencyChaining();

        if (fireEvent == YesNo2.YES) {
            notifyFrequencyChanged(taskName, frequency);
        }
    }

    void notifyFrequencyChanged(String taskName, Frequency frequency) {
        // Only the task name and the new frequency are published; the state arguments are null.
        TaskEvents.TASK_FREQUENCY_CHANGED.publish(appContext, taskName, null, null, frequency);
    }

    /**
     * Update the linked list of tasks grouped by frequency
     */
    protected void updateFrequencyChaining() {

        // The grouping keeps list order within each frequency, which becomes the order of the
        // chain.
        final LinkedListMultimap<Frequency, TaskEntry> grouped = groupByFrequency(getTaskList());
        final Map<JobKey, JobKey> chain = Maps.newHashMap();
        // Frequencies for which chaining does not apply never appear in the map, so each of their
        // tasks relies only on its own trigger.
        for (final Frequency frequency : Frequency.valuesWithChainingApplicable()) {
            TaskEntry firstTaskAtFrequency = null;
            // Consecutive tasks in a group are linked. For example, tasks A, B and C sharing a
            // frequency give A→B and B→C, while a group of one adds nothing.
            for (final TaskEntry task : grouped.get(frequency)) {
                if (firstTaskAtFrequency == null) {
                    firstTaskAtFrequency = task;
                    continue;
                }
                chain.put(firstTaskAtFrequency.getJobDetail().getKey(), task.getJobDetail().getKey());
                firstTaskAtFrequency = task;
            }
        }
        // The listener receives a new map each time, replacing the previous chains.
        jobListener.setChains(chain);

    }

    /**
     * Returns clones of the given tasks with their chaining frequencies applied.
     */
    protected LinkedList<TaskEntry> copyTasks(Collection<TaskEntry> tasks) {

        // Holds the display frequencies that already have a clone with a timed trigger earlier in
        // the input.
        final Set<Frequency> firstRun = Sets.newHashSet();
        final LinkedList<TaskEntry> ret = Lists.newLinkedList();

        for (final TaskEntry task : tasks) {
            final Frequency displayFreq = task.getDisplayFrequency();
            // Chaining is applied to the clone, so the caller's entries are left untouched.
            final TaskEntry newTask = task.clone();

            // For a frequency F where chaining applies, the first clone at F keeps F as its Quartz
            // frequency, and later clones at F get NO_TIME because F is already in firstRun.
            applyChaining(newTask, displayFreq, firstRun);

            // Only clones that received a real trigger register their frequency; a null display
            // frequency yields a null Quartz frequency and is skipped.
            if (newTask.getQuartzFrequency() != null && newTask.getQuartzFrequency() != Frequency.NO_TIME) {
                firstRun.add(displayFreq);
            }
            ret.add(newTask);
        }

        return ret;
    }

    /**
     * Returns a list of tasks organized by frequency
     */
    protected LinkedListMultimap<Frequency, TaskEntry> groupByFrequency(final LinkedList<TaskEntry> tasks) {
        // LinkedListMultimap keeps insertion order for each key and accepts a null key, so tasks
        // without a display frequency form their own group.
        final LinkedListMultimap<Frequency, TaskEntry> ret = LinkedListMultimap.create();
        for (TaskEntry task : tasks) {
            ret.put(task.getDisplayFrequency(), task);
        }
        return ret;
    }

    /**
     * Schedules a single task according to its Quartz frequency and marks it active.
     * Tasks without a display or Quartz frequency stay inactive.
     *
     * @param task
     * @throws SchedulerException
     */
    protected void scheduleTask(TaskEntry task) throws SchedulerException {

        // The task is marked INACTIVE first, so an early return or an exception from the scheduler
        // leaves it INACTIVE.
        task.setJobState(JobState.INACTIVE);

        if (task.getDisplayFrequency() == null || task.getQuartzFrequency() == null) {
            return;
        }

        // Each trigger is named after the task and grouped by the frequency name, so a task has at
        // most one trigger per frequency group; Quartz's ignore-misfires policy fires missed runs
        // as soon as the scheduler can.
        switch (task.getQuartzFrequency()) {
            case NO_TIME:
                // chained tasks are stored without a trigger
                getScheduler().addJob(task.getJobDetail(), true);
                break;
            case DAILY:
                getScheduler().scheduleJob(task.getJobDetail(),
                        TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.DAILY.toString())
                                .withSchedule(CronScheduleBuilder.cronSchedule(String.format(decryptString(-5544, 7842), hour))
                                        .withMisfireHandlingInstructionIgnoreMisfires()).build()
                );
                break;
            case WEEKLY:
                getScheduler().scheduleJob(task.getJobDetail(),
                        TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.WEEKLY.toString())
                                .withSchedule(CronScheduleBuilder.cronSchedule(String.format(decryptString(-5567, 24493), hour, minute))
                                        .withMisfireHandlingInstructionIgnoreMisfires()).build()
                );
                break;
            case MONTHLY:
                getScheduler().scheduleJob(task.getJobDetail(),
                        TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.MONTHLY.toString())
                                .withSchedule(CronScheduleBuilder.cronSchedule(String.format(decryptString(-5543, 29039), hour))
                                        .withMisfireHandlingInstructionIgnoreMisfires())
                                .build());
                break;
            case RANDOM_HOURLY:
                // RANDOM_HOURLY uses a custom trigger with the same naming scheme instead of a
                // cron schedule.
                Triggers.RandomHourlyTrigger trigger = new Triggers.RandomHourlyTrigger();
                trigger.setKey(new TriggerKey(task.getTaskName(), Frequency.RANDOM_HOURLY.toString()));
                getScheduler().scheduleJob(task.getJobDetail(), trigger);
                break;
            case HOURLY:
                getScheduler().scheduleJob(task.getJobDetail(),
                        TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), Frequency.HOURLY.toString())
                                .withSchedule(CronScheduleBuilder.cronSchedule(decryptString(-5555, 18432))
                                        .withMisfireHandlingInstructionIgnoreMisfires()).build());
                break;
            default:
                break;
        }

        // Reached by every case except the early return, including NO_TIME and the default branch,
        // so a task with an unhandled Quartz frequency is reported ACTIVE without a trigger.
        task.setJobState(JobState.ACTIVE);
        TaskEvents.JOB_STATE_UPDATED.publish(appContext, task.getTaskName(), null, task.getJobState(), null);
    }

    /**
     * Returns the task with the given name, or null if there is none.
     *
     * @param taskName
     */
    public TaskEntry findTask(String taskName) {
        // A linear scan that returns the first match; a null name matches nothing.
        for (final TaskEntry task : getTaskList()) {
            if (task.getTaskName().equals(taskName)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Collects Quartz frequencies rather than display frequencies, so chained tasks stored with
     * NO_TIME add nothing. For example, A at DAILY with a trigger and B at DAILY with NO_TIME give
     * the set {DAILY}.
     */
    Set<Frequency> collectFrequencies(LinkedList<TaskEntry> newTasks) {
        Set<Frequency> ret = Sets.newHashSet();
        for (TaskEntry task : newTasks) {
            if (task.getDisplayFrequency() == null || task.getQuartzFrequency() == null || task.getQuartzFrequency() == Frequency.NO_TIME) {
                continue;
            }
            ret.add(task.getQuartzFrequency());
        }
        return ret;
    }

    /**
     * Sets both the display and the Quartz frequency of the task to the new frequency.
     * If chaining applies to that frequency and it is already in the given set,
     * the Quartz frequency becomes NO_TIME instead.
     *
     * @param task
     * @param newFrequency
     * @param taskSet
     */
    void applyChaining(TaskEntry task, Frequency newFrequency, Set<Frequency> taskSet) {

        // Both frequencies start equal, and only the Quartz frequency can be lowered to NO_TIME
        // below.
        task.setDisplayFrequency(newFrequency);
        task.setQuartzFrequency(newFrequency);

        if (newFrequency == null || !newFrequency.isChainingApplicable()) {
            return;
        }

        // taskSet holds frequencies that already have a timed task: firstRun during copyTasks and
        // activeFrequencies during changeFrequency.
        if (taskSet.contains(newFrequency)) {
            task.setQuartzFrequency(Frequency.NO_TIME);
        }
    }

    public LinkedList<TaskEntry> getTaskList() {
        // Returns the live list, so callers that change it also change what the scheduler methods
        // see.
        return tasks;
    }

    protected void setTaskList(LinkedList<TaskEntry> tasks) {
        // Only replaces the list; activeFrequencies and the chain map are recomputed by setTasks,
        // not here.
        this.tasks = tasks;
    }

    protected void updateActiveFrequencies() {
        activeFrequencies = collectFrequencies(getTaskList());
    }

    private Set<Frequency> getActiveFrequencies() {
        return activeFrequencies;
    }

    /**
     * Runs the matching jobs directly in the calling thread, one after another, without going
     * through the scheduler.
     */
    public void runMatchingTasks(TaskContext taskContext, Frequency frequency, TaskType taskType, String custTaskId, String forceTaskId) {

        for (TaskEntry task : getTaskList()) {
            // Both checks use identity, so a null frequency or type matches only tasks whose value
            // is also null.
            if (task.getDisplayFrequency() != frequency) {
                continue;
            }
            if (task.getTaskType() != taskType) {
                continue;
            }
            final JobDataMap map = task.getJobDetail().getJobDataMap();
            // Only jobs whose data map has this key are executed, and executeJob reads its job
            // argument from the same key.
            if (map.containsKey(decryptString(-5542, 26414))) {
                // executeJob catches every exception, so one failing task does not stop the later
                // ones.
                executeJob(task.getJobDetail(), taskContext, task.getTaskType(), task.getDisplayFrequency(), custTaskId, forceTaskId);
            }
        }
    }

    /**
     * Runs the job's task directly within the OPML scope and logs any failure.
     *
     * @param task       the job to run.
     * @param taskDetail the task context the job is run with.
     * @param frequency  the frequency it is being fired.
     */
    private void executeJob(final JobDetail task, final TaskContext taskDetail, TaskType taskType, Frequency frequency, String shipId, String taskId) {
        final String description = task.getDescription();
        BaseLogger.getDefaultLogger().debug(decryptString(-5558, 10656) + description);
        try {
            // The log context is set before the run and cleared in the finally block, so later log
            // lines on this thread do not carry it, whether the run succeeds or fails.
            LogContext.put(Pair.of(LogContextKey.OPML, StringUtils.substringBefore(shipId, "")));

            // The caller's customer task id arrives here as shipId and is passed on unchanged,
            // together with the string stored under the key that runMatchingTasks checked.
            new TaskExecutor().execute(taskDetail, taskType, frequency, shipId, taskId, task.getJobDataMap().getString(decryptString(-5542, 26414)));

            BaseLogger.getDefaultLogger().debug(decryptString(-5553, 32357) + description);
        } catch (Exception e) {
            // Failures are logged at ERROR level and not rethrown.
            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, decryptString(-5561, -16176) + description, e);
        } finally {
            LogContext.clear();
        }
    }

    // Decodes one packed segment into target, starting at index start; returns the next free index.
    // The first chunk has the given length, every later chunk is preceded by a char holding its length.
    private static int unpackStrings(String packed, int firstLength, int segmentKey, String[] target, int start) {
        // Each char is XORed with the segment key combined with one of seven masks chosen by the
        // char's position modulo 7, so for example char 9 uses the same mask as char 2.
        int count = start;
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0: mask = 96; break;
                    case 1: mask = 77; break;
                    case 2: mask = 21; break;
                    case 3: mask = 54; break;
                    case 4: mask = 8; break;
                    case 5: mask = 207; break;
                    default: mask = 110; break;
                }
                chars[k] = (char) (chars[k] ^ (segmentKey ^ mask));
            }
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            // The length of the next chunk is stored as a single char right after the current
            // chunk, and the position then moves past that length char.
            chunkLength = packed.charAt(pos);
            pos++;
        }
    }

    private static String decryptString(int decryptionKey, int seed) {
        // Only the low 16 bits of the XOR result are kept, and that value indexes both arrays.
        int index = (decryptionKey ^ 0xffffea4b) & 0xffff;
        // The first call for an index decodes and caches; every later call returns the cached
        // string, whatever seed it passes.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            // the first char selects the base taken off both halves of the seed
            switch (chars[0] & 0xff) {
                case 0: base = 134; break;
                case 1: base = 200; break;
                case 2: base = 209; break;
                case 3: base = 81; break;
                case 4: base = 151; break;
                case 5: base = 191; break;
                case 6: base = 163; break;
                case 7: base = 88; break;
                case 8: base = 195; break;
                case 9: base = 214; break;
                case 10: base = 98; break;
                case 11: base = 100; break;
                case 12: base = 159; break;
                case 13: base = 219; break;
                case 14: base = 113; break;
                case 15: base = 20; break;
                case 16: base = 3; break;
                case 17: base = 67; break;
                case 18: base = 143; break;
                case 19: base = 54; break;
                case 20: base = 37; break;
                case 21: base = 135; break;
                case 22: base = 7; break;
                case 23: base = 212; break;
                case 24: base = 228; break;
                case 25: base = 232; break;
                case 26: base = 48; break;
                case 27: base = 227; break;
                case 28: base = 116; break;
                case 29: base = 92; break;
                case 30: base = 229; break;
                case 31: base = 210; break;
                case 32: base = 79; break;
                case 33: base = 248; break;
                case 34: base = 152; break;
                case 35: base = 148; break;
                case 36: base = 80; break;
                case 37: base = 178; break;
                case 38: base = 117; break;
                case 39: base = 197; break;
                case 40: base = 29; break;
                case 41: base = 203; break;
                case 42: base = 44; break;
                case 43: base = 198; break;
                case 44: base = 18; break;
                case 45: base = 15; break;
                case 46: base = 168; break;
                case 47: base = 149; break;
                case 48: base = 158; break;
                case 49: base = 230; break;
                case 50: base = 25; break;
                case 51: base = 108; break;
                case 52: base = 137; break;
                case 53: base = 139; break;
                case 54: base = 208; break;
                case 55: base = 223; break;
                case 56: base = 186; break;
                case 57: base = 46; break;
                case 58: base = 224; break;
                case 59: base = 225; break;
                case 60: base = 175; break;
                case 61: base = 111; break;
                case 62: base = 94; break;
                case 63: base = 254; break;
                case 64: base = 65; break;
                case 65: base = 110; break;
                case 66: base = 22; break;
                case 67: base = 87; break;
                case 68: base = 221; break;
                case 69: base = 38; break;
                case 70: base = 112; break;
                case 71: base = 41; break;
                case 72: base = 250; break;
                case 73: base = 247; break;
                case 74: base = 140; break;
                case 75: base = 238; break;
                case 76: base = 95; break;
                case 77: base = 122; break;
                case 78: base = 174; break;
                case 79: base = 253; break;
                case 80: base = 185; break;
                case 81: base = 27; break;
                case 82: base = 76; break;
                case 83: base = 231; break;
                case 84: base = 11; break;
                case 85: base = 2; break;
                case 86: base = 78; break;
                case 87: base = 154; break;
                case 88: base = 245; break;
                case 89: base = 236; break;
                case 90: base = 179; break;
                case 91: base = 42; break;
                case 92: base = 61; break;
                case 93: base = 233; break;
                case 94: base = 201; break;
                case 95: base = 206; break;
                case 96: base = 156; break;
                case 97: base = 237; break;
                case 98: base = 63; break;
                case 99: base = 40; break;
                case 100: base = 235; break;
                case 101: base = 146; break;
                case 102: base = 199; break;
                case 103: base = 241; break;
                case 104: base = 153; break;
                case 105: base = 68; break;
                case 106: base = 150; break;
                case 107: base = 123; break;
                case 108: base = 50; break;
                case 109: base = 218; break;
                case 110: base = 52; break;
                case 111: base = 130; break;
                case 112: base = 211; break;
                case 113: base = 124; break;
                case 114: base = 142; break;
                case 115: base = 86; break;
                case 116: base = 31; break;
                case 117: base = 243; break;
                case 118: base = 170; break;
                case 119: base = 205; break;
                case 120: base = 193; break;
                case 121: base = 23; break;
                case 122: base = 82; break;
                case 123: base = 0; break;
                case 124: base = 34; break;
                case 125: base = 5; break;
                case 126: base = 115; break;
                case 127: base = 176; break;
                case 128: base = 83; break;
                case 129: base = 162; break;
                case 130: base = 207; break;
                case 131: base = 171; break;
                case 132: base = 21; break;
                case 133: base = 60; break;
                case 134: base = 234; break;
                case 135: base = 118; break;
                case 136: base = 102; break;
                case 137: base = 1; break;
                case 138: base = 73; break;
                case 139: base = 190; break;
                case 140: base = 164; break;
                case 141: base = 10; break;
                case 142: base = 66; break;
                case 143: base = 6; break;
                case 144: base = 255; break;
                case 145: base = 213; break;
                case 146: base = 19; break;
                case 147: base = 93; break;
                case 148: base = 189; break;
                case 149: base = 12; break;
                case 150: base = 30; break;
                case 151: base = 8; break;
                case 152: base = 215; break;
                case 153: base = 147; break;
                case 154: base = 125; break;
                case 155: base = 64; break;
                case 156: base = 9; break;
                case 157: base = 252; break;
                case 158: base = 155; break;
                case 159: base = 251; break;
                case 160: base = 99; break;
                case 161: base = 120; break;
                case 162: base = 74; break;
                case 163: base = 126; break;
                case 164: base = 244; break;
                case 165: base = 145; break;
                case 166: base = 242; break;
                case 167: base = 59; break;
                case 168: base = 216; break;
                case 169: base = 249; break;
                case 170: base = 13; break;
                case 171: base = 14; break;
                case 172: base = 192; break;
                case 173: base = 119; break;
                case 174: base = 51; break;
                case 175: base = 184; break;
                case 176: base = 177; break;
                case 177: base = 33; break;
                case 178: base = 75; break;
                case 179: base = 103; break;
                case 180: base = 17; break;
                case 181: base = 169; break;
                case 182: base = 183; break;
                case 183: base = 127; break;
                case 184: base = 132; break;
                case 185: base = 106; break;
                case 186: base = 157; break;
                case 187: base = 57; break;
                case 188: base = 160; break;
                case 189: base = 138; break;
                case 190: base = 71; break;
                case 191: base = 77; break;
                case 192: base = 136; break;
                case 193: base = 182; break;
                case 194: base = 109; break;
                case 195: base = 217; break;
                case 196: base = 194; break;
                case 197: base = 84; break;
                case 198: base = 222; break;
                case 199: base = 105; break;
                case 200: base = 47; break;
                case 201: base = 114; break;
                case 202: base = 161; break;
                case 203: base = 220; break;
                case 204: base = 101; break;
                case 205: base = 36; break;
                case 206: base = 202; break;
                case 207: base = 129; break;
                case 208: base = 96; break;
                case 209: base = 166; break;
                case 210: base = 72; break;
                case 211: base = 131; break;
                case 212: base = 180; break;
                case 213: base = 26; break;
                case 214: base = 4; break;
                case 215: base = 187; break;
                case 216: base = 90; break;
                case 217: base = 49; break;
                case 218: base = 181; break;
                case 219: base = 167; break;
                case 220: base = 32; break;
                case 221: base = 70; break;
                case 222: base = 35; break;
                case 223: base = 16; break;
                case 224: base = 128; break;
                case 225: base = 196; break;
                case 226: base = 55; break;
                case 227: base = 240; break;
                case 228: base = 172; break;
                case 229: base = 43; break;
                case 230: base = 62; break;
                case 231: base = 107; break;
                case 232: base = 97; break;
                case 233: base = 53; break;
                case 234: base = 188; break;
                case 235: base = 133; break;
                case 236: base = 89; break;
                case 237: base = 69; break;
                case 238: base = 28; break;
                case 239: base = 104; break;
                case 240: base = 165; break;
                case 241: base = 91; break;
                case 242: base = 173; break;
                case 243: base = 121; break;
                case 244: base = 24; break;
                case 245: base = 39; break;
                case 246: base = 204; break;
                case 247: base = 144; break;
                case 248: base = 56; break;
                case 249: base = 45; break;
                case 250: base = 141; break;
                case 251: base = 226; break;
                case 252: base = 58; break;
                case 253: base = 239; break;
                case 254: base = 85; break;
                default: base = 246; break;
            }
            // Subtraction wraps into 0 to 255. For example, a low seed byte of 16 with a base of
            // 20 gives -4, which becomes 252.
            int d1 = (seed & 0xff) - base;
            if (d1 < 0) {
                d1 += 256;
            }
            // The second byte of the seed gives a second key in the same way, so the two halves of
            // the seed drive separate streams.
            int d2 = ((seed & 0xffff) >>> 8) - base;
            if (d2 < 0) {
                d2 += 256;
            }
            // Even positions use the first key and odd positions the second. After each char is
            // decoded, its key is rotated right by three bits within eight and XORed with that
            // decoded char, so each output depends on the chars before it in the same stream.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ d1);
                    d1 = ((d1 >>> 3 | d1 << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ d2);
                    d2 = ((d2 >>> 3 | d2 << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned before caching, so repeated calls return the same String instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
