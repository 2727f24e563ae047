/*
 * Holds one course section: its catalog identity (subject code, course number, section id and
 * name, category module) plus state such as enabled, active and waitlisted flags, rank, credits,
 * grade points, letter grade, attempts and a GradeBook. Equality and hashing use only subject code
 * and course number, so different sections of the same course are treated as the same value in
 * sets and maps. The static function and predicate let Guava collection utilities map sections to
 * subject codes and filter enabled ones, and sortByRank orders sections with RankComparator.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.GradeBook;
import com.lorlator.appl.course.GradeComponent;
import com.lorlator.appl.course.Schedule;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CourseSection implements Serializable {
	private static final long serialVersionUID = 2995127412448800902L;
	public static final int LIMIT = 127;

	/**
	 * Shared stateless instance for Guava transforms that turn sections into their subject codes.
	 */
	public static final Function<CourseSection,String> SUBJECT_CODE_FUNCTION = new SubjectCodeFunction();

	/**
	 * Shared instance that reads the enabled field directly; this flag is separate from active.
	 */
	public static final Predicate<CourseSection> ENABLED_PREDICATE = new EnabledPredicate();

	protected boolean enabled = true;

	protected String subjectCode;

	protected String courseNumber;

	protected Module category;

	protected String sectionId;

	protected String sectionName;

	private boolean active = true;

	/**
	 * Starts null here but the constructor always replaces it with Schedule.createDefault().
	 */
	private Schedule schedule = null;

	private boolean waitlisted = false;

	private String note = "";

	private String instructor = "";

	private float credits;

	private int rank = 0;

	/**
	 * Never negative when set through setGradePoints, which clamps below zero.
	 */
	private float gradePoints = 0.00f;
	
	/**
	 * Stays null until setLetterGrade is called.
	 */
	private String letterGrade;

	private GradeBook gradeBook;

	private int attempts = 0;
	
	private Timestamp lastUpdated;

	/**
	 * Each instance gets its own new GradeBook, so addScore, addComponent and addTimestamp can
	 * delegate right after construction; credits start at 0.
	 */
	public CourseSection(String sectionId, String sectionName, String subjectCode, String courseNumber, Module category) {
		this.sectionId = sectionId;
		this.sectionName = sectionName;
		this.subjectCode = subjectCode;
		this.courseNumber = courseNumber;
		this.category = category;
		this.gradeBook = new GradeBook();
		this.schedule = Schedule.createDefault();
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public String getCourseNumber() {
		return courseNumber;
	}
	
	public final String getSectionId() {
		return sectionId;
	}

	public final String getSectionName() {
		return sectionName;
	}

	public int getRank() {
		return rank;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public Module getCategory() {
		return category;
	}

	public final void setCategory(Module category) {
		this.category = category;
	}

	/**
	 * Any value at or below zero is stored as 0, for example -1.5 becomes 0 while 3.7 is kept.
	 */
	public final void setGradePoints(float gradePoints) {
		if(gradePoints <= 0f) {
			gradePoints = 0f;
		}
		this.gradePoints = gradePoints;
	}

	public final float getGradePoints() {
		return gradePoints;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}
	
	public final Schedule getSchedule() {
		return schedule;
	}
	
	public final void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public float getCredits() {
		return credits;
	}

	public void setCredits(float credits) {
		this.credits = credits;
	}

	public boolean isWaitlisted() {
		return waitlisted;
	}

	public void setWaitlisted(boolean waitlisted) {
		this.waitlisted = waitlisted;
	}

	public String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public String getInstructor() {
		return instructor;
	}

	public void setInstructor(String instructor) {
		this.instructor = instructor;
	}

	public String getLetterGrade() {
		return letterGrade;
	}

	public void setLetterGrade(String letterGrade) {
		this.letterGrade = letterGrade;
	}
	
	/**
	 * Returns a new list sorted by ascending rank and leaves the input untouched, for example
	 * ranks 3, 1, 2 come back as 1, 2, 3; Guava's sortedCopy is stable, so equal ranks keep their
	 * input order. Null or empty input returns an immutable empty list.
	 */
	public static final <E extends CourseSection> List<E> sortByRank(Collection<E> sections) {
		if (sections != null && !sections.isEmpty()) {
			return Ordering.from(new RankComparator()).sortedCopy(sections);
		}
		return Collections.emptyList();
	}

	/**
	 * Uses the same two fields as equals so that equal sections hash alike.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((subjectCode == null) ? 0 : subjectCode.hashCode());
		result = prime * result + ((courseNumber == null) ? 0 : courseNumber.hashCode());
		return result;
	}

	/**
	 * The getClass check means a subclass instance never equals a plain CourseSection with the
	 * same codes; sectionId, sectionName and rank are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (this == obj) return true;
		if (obj.getClass() != getClass()) return false;
		CourseSection other = (CourseSection) obj;
		if (subjectCode == null) {
			if (other.subjectCode != null) return false;
		} else if (!subjectCode.equals(other.subjectCode)) return false;
		if (courseNumber == null) {
			if (other.courseNumber != null) return false;
		} else if (!courseNumber.equals(other.courseNumber)) return false;
		return true;
	}

	public GradeBook getGradeBook() {
		return gradeBook;
	}

	/**
	 * The add methods below write into whichever book is set here, so it must not be null.
	 */
	public void setGradeBook(GradeBook gradeBook) {
		this.gradeBook = gradeBook;
	}

	/**
	 * Delegates to the current GradeBook; this class keeps no scores of its own.
	 */
	public void addScore(Integer score) {
		this.gradeBook.addScore(score);
	}

	public void addComponent(GradeComponent component) {
		this.gradeBook.addComponent(component);
	}
	
	public void addTimestamp(Timestamp timestamp) {
		this.gradeBook.addTimestamp(timestamp);
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	
	public Timestamp getLastUpdated() {
		return lastUpdated;
	}
	
	public void setLastUpdated(Timestamp lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
