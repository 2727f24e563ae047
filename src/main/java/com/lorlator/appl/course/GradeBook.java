package com.lorlator.appl.course;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The grades of a course section: the scores, grade components and times recorded for it, and
 * how long a completion stays valid (until an expiry date or for a number of days).
 */
public class GradeBook implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The lists keep insertion order and accept nulls and duplicates.
	 */
	private final List<Integer> scores = new ArrayList<Integer>();
	private final List<GradeComponent> components = new ArrayList<GradeComponent>();
	private final List<Timestamp> timestamps = new ArrayList<Timestamp>();
	/**
	 * Both start null, so hasExpiryDate and hasValidityPeriod are false for a new book.
	 */
	private Timestamp expiryDate;
	private Integer validityDays;

	public void addScore(Integer score) {
		scores.add(score);
	}

	public void addComponent(GradeComponent component) {
		components.add(component);
	}

	public void addTimestamp(Timestamp timestamp) {
		timestamps.add(timestamp);
	}

	public boolean hasExpiryDate() {
		return expiryDate != null;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public boolean hasValidityPeriod() {
		// A null, zero or negative number of days means no validity period.
		return validityDays != null && validityDays.intValue() > 0;
	}

	public Integer getValidityDays() {
		return validityDays;
	}
}
