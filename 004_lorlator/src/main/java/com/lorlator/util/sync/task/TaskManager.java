package com.lorlator.util.sync.task;

import com.lorlator.hierarchy.Clock;
import com.lorlator.util.Pair;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskManager {

	/**
	 * Tasks are indexed by group, then by key; each entry keeps the task with the Future of its
	 * executor run.
	 */
	private final ConcurrentMap<String, Map<TaskKey, Pair<Task2, Future<TaskResult>>>> tasksByGroup = new ConcurrentHashMap<>();
	/**
	 * At most three tasks run at once; further submissions queue in the executor.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	private static TaskManager instance;

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	private TaskManager() {

	}

	/**
	 * Create a new asynchronous task in the system.
	 *
	 * If a task with the same key is still pending, the new task is not
	 * submitted.
	 */
	public synchronized void submit(final Task2 task, final Timestamp submitTime) {
		final TaskKey key = task.getKey();
		Map<TaskKey, Pair<Task2, Future<TaskResult>>> tasks = tasksByGroup.get(key.getGroup());

		if (tasks == null)
			tasks = new ConcurrentHashMap<TaskKey, Pair<Task2, Future<TaskResult>>>();

		Pair<Task2, Future<TaskResult>> task2 = tasks.get(key);
		// A key is resubmitted only when it has no entry or its previous run is done or cancelled;
		// otherwise the call is a no-op.
		if (task2 == null || task2.second.isDone() || task2.second.isCancelled()) {
			// A null submit time means now, so getTasksSince can always compare it.
			if (submitTime == null) {
				task.setSubmitTime(Clock.now());
			} else {
				task.setSubmitTime(submitTime);
			}
			final Future<TaskResult> future = executor.submit(task);
			tasks.put(key, new Pair<Task2, Future<TaskResult>>(task, future));
			// Needed for a newly created group map; for an existing one it puts the same map
			// again.
			tasksByGroup.put(key.getGroup(), tasks);
		}
	}

	/**
	 * Return all the tasks of a group the system has seen.
	 */
	public List<AttributeTypeMap> getTasks(String group) {
		final Map<TaskKey, Pair<Task2, Future<TaskResult>>> tasks = tasksByGroup.get(group);

		final List<AttributeTypeMap> l = new ArrayList<AttributeTypeMap>();
		if (tasks != null) {
			for (final Pair<Task2, Future<TaskResult>> pair : tasks.values()) {
				l.add(pair.first);
			}
		}
		return l;
	}

	/**
	 * Return all the running tasks of a group the system has seen.
	 */
	public List<AttributeTypeMap> getRunningTasks(String group) {
		final List<AttributeTypeMap> l = new ArrayList<AttributeTypeMap>();
		final Map<TaskKey, Pair<Task2, Future<TaskResult>>> tasks = tasksByGroup.get(group);

		if (tasks != null) {
			for (final Pair<Task2, Future<TaskResult>> pair : tasks.values()) {
				// add only running tasks to the list
				Task2 task = pair.first;
				if (task.getState().isRunning())
					l.add(pair.first);
			}
		}
		return l;
	}

	/**
	 * Get the list of tasks submitted after a specific point in time. This is
	 * useful to identify all the
	 * tasks that originated since a UI operation was performed.
	 */
	public List<AttributeTypeMap> getTasksSince(String group, Timestamp time) {
		final List<AttributeTypeMap> l = new ArrayList<AttributeTypeMap>();
		final List<AttributeTypeMap> tasks = getTasks(group);
		for (final AttributeTypeMap attr : tasks) {
			// A null time returns every task of the group; otherwise tasks submitted exactly at
			// time are included.
			if (time == null || attr.getSubmitTime().compareTo(time) >= 0) {
				l.add(attr);
			}
		}
		return l;
	}

	/**
	 * Get a task from its key. If the task does not exists, return <b>null</b>.
	 */
	public AttributeTypeMap getTask(TaskKey key) {
		final Map<TaskKey, Pair<Task2, Future<TaskResult>>> tasks = tasksByGroup.get(key.getGroup());
		if (tasks != null && tasks.size() > 0) {
			final Pair<Task2, Future<TaskResult>> pair = tasks.get(key);
			if (pair != null) {
				return pair.first;
			}
		}
		return null;
	}

	public boolean cancel(final TaskKey key) {
		final Map<TaskKey, Pair<Task2, Future<TaskResult>>> tasks = tasksByGroup.get(key.getGroup());
		if (tasks != null) {
			final Pair<Task2, Future<TaskResult>> pair = tasks.get(key);
			// The entry is removed only when the task reports a successful cancel; otherwise it
			// stays listed.
			if (pair != null && pair.first.cancel(pair.second)) {
				tasks.remove(key);
				return true;
			}
		}
		return false;
	}

	public int countTasks(String group) {
		final Map<TaskKey, Pair<Task2, Future<TaskResult>>> tasks = tasksByGroup.get(group);
		if (tasks != null) {
			return tasks.size();
		}
		return 0;
	}

	void removeTask(final Task2 task) {
		if (task != null) {
			final Map<TaskKey, Pair<Task2, Future<TaskResult>>> tasks = tasksByGroup
					.get(task.getKey().getGroup());
			if (tasks != null) {
				tasks.remove(task.getKey());
			}
		}
	}

	/**
	 * Explicitely shutdown the TaskManager and all its submitted tasks.
	 */
	public void shutdown() {
		// Interrupts running tasks and drops queued ones; the next getInstance creates a new
		// manager with a new pool.
		executor.shutdownNow();
		tasksByGroup.clear();
		instance = null;
	}

}
