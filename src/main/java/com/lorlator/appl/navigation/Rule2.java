package com.lorlator.appl.navigation;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A rule a section's completion follows: how a name is matched ("like" or exact), the values it
 * records for completion and for pass/fail, and the time it applies in.
 */
public class Rule2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String matchType;
	private final String completionValue;
	private final String passFailValue;
	private final Timestamp startTime;
	private final Timestamp endTime;

	public Rule2(final String matchType, final String completionValue, final String passFailValue, final Timestamp startTime,
			final Timestamp endTime) {
		// Every value is stored as given and none is checked, so any of them, either time
		// included, may be null.
		this.matchType = matchType;
		this.completionValue = completionValue;
		this.passFailValue = passFailValue;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getMatchType() {
		return matchType;
	}

	public String getCompletionValue() {
		return completionValue;
	}

	public String getPassFailValue() {
		return passFailValue;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}
}
