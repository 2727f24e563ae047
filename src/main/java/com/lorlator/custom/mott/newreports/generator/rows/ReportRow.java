/*
 * Holds one report row immutably: the constructor takes every field at once, and each getter
 * returns its field as stored, with no checks, defaults or conversions, so any object field may be
 * null if passed so.
 */
package com.lorlator.custom.mott.newreports.generator.rows;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.ChoiceItem;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One row of the report: a learner's registration in a course of a term, its status, score and
 * the settings of its term.
 */
public class ReportRow
{
	private final UserName user;
	private final String subject;
	private final String courseCode;
	private final String termName;
	private final ChoiceItem termCode;
	private final Module module;
	private final CourseStatus courseStatus;
	private final Timestamp registered;
	private final Timestamp termEnd;
	private final BigDecimal score;
	private final String instructorName;
	/**
	 * The only primitive field, so unlike the others it can never hold null.
	 */
	private final double scale;
	private final String title;
	private final String others;

	/**
	 * Arguments bind by position: subject, courseCode and termName are all Strings, and registered
	 * and termEnd are both Timestamps, so passing them in the wrong order still compiles and
	 * silently swaps columns.
	 */
	public ReportRow(UserName user, String subject, String courseCode, String termName, ChoiceItem termCode,
			Module module, CourseStatus courseStatus, Timestamp registered, Timestamp termEnd, BigDecimal score,
			String instructorName, double scale, String title, String others)
	{
		this.user = user;
		this.subject = subject;
		this.courseCode = courseCode;
		this.termName = termName;
		this.termCode = termCode;
		this.module = module;
		this.courseStatus = courseStatus;
		this.registered = registered;
		this.termEnd = termEnd;
		this.score = score;
		this.instructorName = instructorName;
		this.scale = scale;
		this.title = title;
		this.others = others;
	}

	public UserName getUser()
	{
		return user;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getCourseCode()
	{
		return courseCode;
	}

	public String getTermName()
	{
		return termName;
	}

	public ChoiceItem getTermCode()
	{
		return termCode;
	}

	public Module getModule()
	{
		return module;
	}

	public CourseStatus getCourseStatus()
	{
		return courseStatus;
	}

	/**
	 * Returns the stored Timestamp itself, not a copy; Timestamp is mutable, so a caller that
	 * changes it changes this row, and getTermEnd behaves the same.
	 */
	public Timestamp getRegistered()
	{
		return registered;
	}

	public Timestamp getTermEnd()
	{
		return termEnd;
	}

	public BigDecimal getScore()
	{
		return score;
	}

	public String getInstructorName()
	{
		return instructorName;
	}

	public double getScale()
	{
		return scale;
	}

	public String getTitle()
	{
		return title;
	}

	public String getOthers()
	{
		return others;
	}
}
