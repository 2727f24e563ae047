/*
 * Holds one enrollment's data in plain fields, set only through two constructors: one fills
 * course, code, term, active flag, note, signature and transcript; the other fills only finished,
 * term and items. Package-level static getters read each field from an instance passed in; there
 * are no setters.
 */
package com.lorlator.appl.course;

import java.util.HashSet;
import java.util.Set;

public class CourseEnrollment2 {

	private com.lorlator.appl.course.Course course;

	
	private String courseCode;

	
	private String term;

	
	private boolean active;

	
	private String note;

	private com.lorlator.appl.esignature.ESignature signature;

	private com.lorlator.appl.transcript.TranscriptSource transcript;

	/**
	 * Stays false unless the second constructor sets it.
	 */
	private boolean finished = false;

	/**
	 * Starts empty, so the second constructor can add into it and the first leaves it empty.
	 */
	private Set<String> items = new HashSet<String>();

	public CourseEnrollment2(com.lorlator.appl.course.Course course, String courseCode,
			String term, boolean active, String note,
			com.lorlator.appl.esignature.ESignature signature,
			com.lorlator.appl.transcript.TranscriptSource transcript) {

		this.course = course;

		this.courseCode = courseCode;

		this.term = term;

		this.active = active;

		this.note = note;

		this.signature = signature;

		this.transcript = transcript;

	}

	// The second flag is accepted but not stored.
	public CourseEnrollment2(boolean finished, boolean active, String term, Set<String> items) {

		this.finished = finished;

		this.term = term;

		// Copies the given elements into this object's own set, so later changes to the caller's
		// set don't show here; a null set throws NullPointerException.
		this.items.addAll(items);

	}

	// Getters

	static boolean getFinished(CourseEnrollment2 instance) {
		return instance.finished;
	}

	static String getCourseCode(CourseEnrollment2 instance) {
		return instance.courseCode;
	}

	static String getTerm(CourseEnrollment2 instance) {
		return instance.term;
	}

	static com.lorlator.appl.course.Course getCourse(CourseEnrollment2 instance) {
		return instance.course;
	}

	static boolean getActive(CourseEnrollment2 instance) {
		return instance.active;
	}

	static String getNote(CourseEnrollment2 instance) {
		return instance.note;
	}

	static com.lorlator.appl.esignature.ESignature getSignature(CourseEnrollment2 instance) {
		return instance.signature;
	}

	static com.lorlator.appl.transcript.TranscriptSource getTranscript(CourseEnrollment2 instance) {
		return instance.transcript;
	}

	static Set getItems(CourseEnrollment2 instance) {
		// Returns the internal set itself, so callers can change this enrollment's items through
		// it.
		return instance.items;
	}
}
