package com.lorlator.core.leader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.curator.framework.recipes.leader.LeaderLatchListener;

/**
 * The election of the node that does the cluster's single-node work, held in this process: no
 * coordination service is configured, so the one node there is leads from the start. A listener
 * hears of the leadership when it registers, and of its loss when the election is closed.
 */
public class LeaderElection {

	private static final LeaderElection LOCAL = new LeaderElection();

	private final List<LeaderLatchListener> listeners = new CopyOnWriteArrayList<LeaderLatchListener>();
	private volatile boolean leader = true;

	/** The election of this process. */
	public static LeaderElection local() {
		return LOCAL;
	}

	/** Registers the listener; it is told at once that this node leads, while it does. */
	public void addListener(LeaderLatchListener listener) {
		listeners.add(listener);
		// A listener registered after close is told nothing.
		if (leader) {
			listener.isLeader();
		}
	}

	/** Gives up the leadership: every listener is told that this node no longer leads. */
	public void close() {
		// Set before the loop, so a listener added while it runs is not told it leads.
		leader = false;
		for (LeaderLatchListener listener : listeners) {
			// Each call of close tells every listener again, including on a repeat close.
			listener.notLeader();
		}
	}
}
