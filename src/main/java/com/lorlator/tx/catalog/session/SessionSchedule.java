package com.lorlator.tx.catalog.session;

import java.io.Serializable;
import java.util.List;

/**
 * The schedule of a session being planned: its start and end hour, its first and last day (as
 * days of the week, 1 to 7), and the resources it may book.
 */
public class SessionSchedule implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The times are text in whatever form the caller gives. There is no parsing or check here.
	 */
	private final String startTime;
	private final String endTime;
	/**
	 * Not checked against 1 to 7, and start is not required to come before end.
	 */
	private final int startDay;
	private final int endDay;
	/**
	 * The lists are kept as given, not copied. Serializing the schedule serializes them, so their
	 * implementations must be serializable.
	 */
	private final List<SessionAsset> facilities;
	private final List<SessionAsset> instructors;
	private final List<SessionAsset> trainingResources;

	public SessionSchedule(final String startTime, final String endTime, final int startDay, final int endDay,
			final List<SessionAsset> facilities, final List<SessionAsset> instructors, final List<SessionAsset> trainingResources) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.startDay = startDay;
		this.endDay = endDay;
		this.facilities = facilities;
		this.instructors = instructors;
		this.trainingResources = trainingResources;
	}

	/** The start hour, or the end hour where start is false. */
	public String getTime(final boolean start) {
		return start ? startTime : endTime;
	}

	public int getStartDay() {
		return startDay;
	}

	public int getEndDay() {
		return endDay;
	}

	public List<SessionAsset> getFacilities() {
		return facilities;
	}

	public List<SessionAsset> getInstructors() {
		return instructors;
	}

	public List<SessionAsset> getTrainingResources() {
		return trainingResources;
	}
}
