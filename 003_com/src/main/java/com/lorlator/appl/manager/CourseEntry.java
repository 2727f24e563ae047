/*
 * Holds one course row for the manager view. The code, title, section, kind, course status and uid
 * are set once by the constructor. The grade label, remarks, grade scale, assessment and enabled
 * flag are filled in later through setters. The labels string is handed to the LocalizedLabels
 * superclass.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.assessment.AttemptStatus;
import com.lorlator.appl.quiz.ExamType;

public final class CourseEntry extends LocalizedLabels {
	private final String code;
	private final String title;
	private final String section;
	private final String kind;

	private String term;
	private final CourseStatus course;
	private String gradeLabel;
	private String remarks;
	private ExamType gradeScale;
	private AttemptStatus assessment;
	/**
	 * Package-private, so classes in this package can read it directly as well as through getUid.
	 */
	final String uid;
	/**
	 * Not assigned in the constructor, so every entry starts disabled until setEnabled(true) is
	 * called.
	 */
	private boolean enabled;

	public CourseEntry(String code, String title,
			String section, String term, String labels, String kind,
			CourseStatus course, String uid) {
		super(labels);
		this.code = code;
		this.title = title;
		this.section = section;
		this.term = term;
		this.kind = kind;
		this.course = course;
		// These four start null, so callers of their getters must handle null until the matching
		// setter has run.
		this.gradeLabel = null;
		this.remarks = null;
		this.gradeScale = null;
		this.assessment = null;
		this.uid = uid;
	}

	public final String getCode() {
		return code;
	}

	public final String getTitle() {
		return title;
	}
	
	public final String getSection() {
		return section;
	}
	
	public final String getTerm() {
		return term;
	}
	
	public String getKind() {
		return kind;
	}	
	
	public CourseStatus getCourse() {
		return course;
	}
	
	public final String getGradeLabel() {
		return gradeLabel;
	}

	public final String getRemarks() {
		return remarks;
	}

	public final ExamType getGradeScale() {
		return gradeScale;
	}
	
	public AttemptStatus getAssessment() {
		return assessment;
	}
	
	public String getUid() {
		return uid;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public final void setGradeLabel(String gradeLabel) {
		this.gradeLabel = gradeLabel;
	}

	public final void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public final void setGradeScale(ExamType gradeScale) {
		this.gradeScale = gradeScale;
	}

	public void setAssessment(AttemptStatus assessment) {
		this.assessment = assessment;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
