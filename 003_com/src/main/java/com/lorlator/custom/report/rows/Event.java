/*
 * Carries one scheduled event: start and end timestamps with their labels, room, hours, credits,
 * instructor, department, term, section and a comment. Every field except comment is private and
 * is reached through static setX and getX methods that take the instance as their first argument.
 * The comment field is package-visible and is assigned directly. EventRowMapper creates instances
 * with the default constructor and fills them one column at a time.
 */
package com.lorlator.custom.report.rows;

import java.sql.Timestamp;

class Event {
	private Timestamp	startDate;
	private String			startLabel;
	private Timestamp	endDate;
	private String			endLabel;
	private String			room;
	private double			hours;
	private double			credits;
	private String			instructor;
	private String			department;
	private String			term;
	private String			section;
	String			comment;

	/**
	 * Each setter stores the value in the given instance and returns that same value, so a call
	 * can also be used as an expression.
	 */
	static Timestamp setStartDate(final Event me, final Timestamp startDate) {
		me.startDate = startDate;
		return startDate;
	}

	static String setStartLabel(final Event me, final String startLabel) {
		me.startLabel = startLabel;
		return startLabel;
	}

	static Timestamp setEndDate(final Event me, final Timestamp endDate) {
		me.endDate = endDate;
		return endDate;
	}

	static String setEndLabel(final Event me, final String endLabel) {
		me.endLabel = endLabel;
		return endLabel;
	}

	static String setRoom(final Event me, final String room) {
		me.room = room;
		return room;
	}

	/**
	 * Hours and credits are primitive doubles, so a SQL NULL read through getDouble arrives as 0.0
	 * and cannot be told apart from a real zero.
	 */
	static double setHours(final Event me, final double hours) {
		me.hours = hours;
		return hours;
	}

	static double setCredits(final Event me, final double credits) {
		me.credits = credits;
		return credits;
	}

	static String setInstructor(final Event me, final String instructor) {
		me.instructor = instructor;
		return instructor;
	}

	static String setDepartment(final Event me, final String department) {
		me.department = department;
		return department;
	}

	static String setTerm(final Event me, final String term) {
		me.term = term;
		return term;
	}

	static String setSection(final Event me, final String section) {
		me.section = section;
		return section;
	}

	/**
	 * Getters return the stored value unchanged. A field that was never set reads as null, or as
	 * 0.0 for hours and credits.
	 */
	static String getStartLabel(final Event me) {
		return me.startLabel;
	}

	static double getHours(final Event me) {
		return me.hours;
	}

	static double getCredits(final Event me) {
		return me.credits;
	}

	static String getEndLabel(final Event me) {
		return me.endLabel;
	}

	static Timestamp getStartDate(final Event me) {
		return me.startDate;
	}

	static Timestamp getEndDate(final Event me) {
		return me.endDate;
	}

	static String getRoom(final Event me) {
		return me.room;
	}

	static String getInstructor(final Event me) {
		return me.instructor;
	}

	static String getDepartment(final Event me) {
		return me.department;
	}

	static String getTerm(final Event me) {
		return me.term;
	}

	static String getSection(final Event me) {
		return me.section;
	}
}
