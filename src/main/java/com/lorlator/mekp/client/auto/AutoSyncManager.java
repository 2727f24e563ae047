package com.lorlator.mekp.client.auto;

import com.lorlator.core.ContextManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The automatic synchronization of a client with its host, one a context: started once the host
 * has set up the client's sync time.
 */
public class AutoSyncManager {

	private static final Map<ContextManager, AutoSyncManager> managers = new ConcurrentHashMap<>();

	private volatile boolean started;

	public static AutoSyncManager get(ContextManager context) {
		return managers.computeIfAbsent(context, c -> new AutoSyncManager());
	}

	public void start() {
		started = true;
	}
}
