package com.lorlator.core.jobs;

import com.lorlator.util.tracking.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs the application has started in this server, running or ended.
 */
public final class JobQueue {

	private static final JobQueue INSTANCE = new JobQueue();

	private final List<ListItem> jobs = new ArrayList<>();

	private JobQueue() {
	}

	public static JobQueue getInstance() {
		return INSTANCE;
	}

	public synchronized void add(ListItem job) {
		jobs.add(job);
	}

	public synchronized List<ListItem> getJobs() {
		// Returns a copy, so callers can iterate without the lock while jobs keep being added.
		return new ArrayList<>(jobs);
	}
}
