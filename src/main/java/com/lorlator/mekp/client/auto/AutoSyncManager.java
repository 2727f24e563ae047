package com.lorlator.mekp.client.auto;

import com.lorlator.core.ContextManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The automatic synchronization of a client with its host, one a context: started once the host
 * has set up the client's sync time.
 */
public class AutoSyncManager {

	/**
	 * One manager per context, created on the first get and never removed.
	 */
	private static final Map<ContextManager, AutoSyncManager> managers = new ConcurrentHashMap<>();

	/**
	 * Volatile so that start() on one thread is seen by sync() on another.
	 */
	private volatile boolean started;

	public static AutoSyncManager get(ContextManager context) {
		return managers.computeIfAbsent(context, c -> new AutoSyncManager());
	}

	public void start() {
		started = true;
	}

	/**
	 * Synchronizes the records of the session's user, over the user's course tree, with the host;
	 * nothing before the host has started the automatic synchronization.
	 */
	public void sync(com.lorlator.core.UserSession session, com.lorlator.appl.course.CourseItemTree courseTree) {
		if (!started) {
			return;
		}
		try {
			// The whole sync runs on the calling thread, and the caller waits for every exchange.
			new com.lorlator.mekp.client.SynchronizeAll(new com.lorlator.mekp.client.MekpClientSyncManager(ContextManager.current(), session,
					session.getLocale(), courseTree)).call();
		} catch (Exception e) {
			// Any failure, checked or not, leaves as IllegalStateException with the cause kept.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
