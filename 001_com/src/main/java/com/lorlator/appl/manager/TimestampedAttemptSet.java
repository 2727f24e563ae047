/*
 * Groups course enrollment attempts by their last-attempted time, each group sharing one
 * AttemptWindow, and picks the window with the latest time.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Maps;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Map.Entry;

public class TimestampedAttemptSet {
	/**
	 * Key for attempts with no last-attempted time, so all such attempts share one window.
	 */
	private static final Timestamp EPOCH = new Timestamp(0);

	private String name;
	private String code;
	private Map<Timestamp, AttemptWindow> attemptsByTime;
	
	public TimestampedAttemptSet(String name, String code) {
		this.name = name;
		this.code = code;
		attemptsByTime = Maps.newHashMap();
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
	
	public void addAttempt(CourseEnrollments attempt, Timestamp start, Timestamp completion, Timestamp lastAttempted) {
		
		if (lastAttempted == null) {
			lastAttempted = EPOCH;
		}
		
		AttemptWindow wrapper = attemptsByTime.get(lastAttempted);
		if (wrapper == null) {
			// Start and completion come from the first attempt recorded at this time; later
			// attempts with the same time only add to the window.
			wrapper = new AttemptWindow(start, completion);
			attemptsByTime.put(lastAttempted, wrapper);
		}
		
		wrapper.add(attempt);
	}
	
	public AttemptWindow getLatestAttempt() {
		AttemptWindow latest = null;
		
		Timestamp latestLastAttemptedTime = null;
		for (Entry<Timestamp, AttemptWindow> entry : attemptsByTime.entrySet()) {
			
			// Because any EPOCH entry ends the loop when reached, a window with no last-attempted
			// time is returned ahead of every dated one; an empty set returns null.
			if (entry.getKey().equals(EPOCH)) {	// an attempt without a last-attempted time is taken as soon as it is met
				latest = entry.getValue();
				break;
			}
			
			if (latestLastAttemptedTime == null || latestLastAttemptedTime.before(entry.getKey())) {
				latest = entry.getValue();
				latestLastAttemptedTime = entry.getKey();
			}
		}
		
		return latest;
	}
}
