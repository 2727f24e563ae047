package com.lorlator.appl.allocation;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grade loader of a roster: for each session it was asked for, the graded schedule blocks of
 * that session (course_assignments, read by AssignmentLoader), by session id.
 */
public class ScreenItem {

	private final AssignmentLoader loader;
	/**
	 * Filled only by loadFor; getMap hands out this very map, so callers see later loads.
	 */
	private final Map<String, List<Course>> map = new HashMap<String, List<Course>>();

	private ScreenItem(final Connection connection) {
		this.loader = new AssignmentLoader(connection);
	}

	public static ScreenItem fromConnection(final Connection connection) {
		return new ScreenItem(connection);
	}

	/** Reads the blocks of the session, replacing those read for it before. */
	public void loadFor(final String sessionId) {
		// A second load of the same session replaces its blocks and never merges them.
		map.put(sessionId, loader.loadCourses(sessionId));
	}

	/** The blocks read so far, by session id; a session not loaded has no entry. */
	public Map<String, List<Course>> getMap() {
		return map;
	}
}
