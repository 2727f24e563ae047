/*
 * Runs dispatched tasks one at a time in the background and keeps a registry of them by task id.
 * There is one instance per class loader, built lazily by getInstance and dropped by shutdown.
 * Each task passed to dispatch is stamped with a start date, registered, and handed to the
 * context's task runner inside a submitted job.
 */
package com.lorlator.util.cache;

import com.google.common.collect.Maps;
import com.lorlator.appl.tincan.TinCanTask;
import com.lorlator.core.ContextManager;
import com.lorlator.graph.TaskRunner;
import com.lorlator.schedule.LogData;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor extends TaskDispatcher<TinCanTask> {

	private final ContextManager ctxt;
	private final ExecutorService exe;
	/**
	 * Keyed by task id, so a task dispatched again under the same id replaces the earlier entry.
	 * The concurrent map lets getTasks read it while dispatch adds to it.
	 */
	private final Map<String, Entity> tasks = Maps.newConcurrentMap();
	
	/**
	 * Volatile so the double-checked read in getInstance never sees a partly built executor.
	 */
	private static volatile TaskExecutor inst = null;
	
	private TaskExecutor(ContextManager ctxt) {
		this.ctxt = ctxt;
		this.exe = Executors.newSingleThreadExecutor();
	}
	
	@Override
	public void dispatch(Connection con, List<? extends TinCanTask> tasks) {
		final TaskRunner te = ctxt.getTaskRunner();
		for(final TinCanTask t : tasks) {
			t.setStartDate(new Date());
			this.tasks.put(t.getTaskId(), t);
			TaskCallback tc = new TaskCallback(this, t);
			// The executor has a single worker thread, so jobs run strictly in submission order
			// and a long task delays every later one.
			this.exe.submit(() -> {
				if(Objects.nonNull(t.getTarget())) {
					return te.runOn(tc, Optional.empty(), t.getTarget());
				} else {
					return te.run(tc, Optional.empty());
				}
			});
		}
	}
	
	@Override
	public Collection<TaskHandle> getTasks() {
		// A read-only live view: it reflects tasks dispatched later, but callers cannot add or
		// remove entries through it.
		return Collections.unmodifiableCollection(this.tasks.values());
	}
	
	@Override
	public Pair<Integer, List<LogData>> getLogs(Connection con, TaskRequest request) {
		return Pair.of(0, Collections.emptyList());
	}
	
	public static TaskExecutor getInstance(ContextManager ctxt) {
		TaskExecutor tmp = inst;
		if(tmp == null) {
			synchronized(TaskExecutor.class) {
				tmp = inst;
				if(tmp == null) {
					// The context is used only here, so a context passed on any later call is
					// ignored.
					inst = tmp = new TaskExecutor(ctxt);
				}
			}
		}
		
		return tmp;
	}

	@Override
	public void shutdown() {
		this.exe.shutdownNow();
		// A shut-down executor rejects new jobs, so clearing the instance makes the next
		// getInstance build a fresh one.
		inst = null;
	}
	
	static Map tasksOf(TaskExecutor te) {return te.tasks;}
}
