package com.lorlator.dao.appl.summary;

import com.lorlator.util.TitleAndId;

import java.math.BigDecimal;

/**
 * One course of a course list summary: the course (title and id), the credits it carries and
 * its units.
 */
public class CourseSummary {

	private final TitleAndId course;
	private final BigDecimal credits;
	private final BigDecimal units;

	/**
	 * The values are held as given: nothing is checked for null, and there are no setters.
	 */
	public CourseSummary(TitleAndId course, BigDecimal credits, BigDecimal units) {
		this.course = course;
		this.credits = credits;
		this.units = units;
	}

	public TitleAndId getCourse() {
		return course;
	}

	public BigDecimal getCredits() {
		return credits;
	}

	public BigDecimal getUnits() {
		return units;
	}
}
