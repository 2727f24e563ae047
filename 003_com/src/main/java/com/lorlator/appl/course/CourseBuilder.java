/*
 * Collects course attributes in private fields and hands the whole builder to the Course2
 * constructor through build. Four fields (section name, instructor, prerequisite and level) have
 * setters that return this, so calls chain before build. The other fields keep Java defaults
 * (null, zero, false) unless code inside this class assigns them. Package-private static accessors
 * each take a builder and return one field unchanged, which gives code in this package read access
 * to that private state.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.Unit2;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.dao.binding.LearningObject;
import java.sql.Timestamp;

class CourseBuilder {

	private String title;
	private int credits;
	private long courseId;
	private String code;
	private Module level;
	private String sectionName;
	private String description;
	private CourseStatus category;
	private String subject;
	private String department;
	private Timestamp createdAt;
	private String location;
	private String instructor;
	private Timestamp startDate;
	private Timestamp endDate;
	private String room;
	private String prerequisite;
	private String note;
	private Unit2 ownerUnit;
	private Unit2 parentUnit;
	private boolean active;
	/**
	 * Primitive, so an unset capacity reads as 0; maxSeats below reads as null when unset.
	 */
	private int capacity;
	private boolean open;
	private boolean full;
	private CourseStatus2 status;
	private boolean archived;
	private boolean deleted;
	private boolean locked;
	/**
	 * Boxed, so unlike the primitive flags it starts as null rather than false, and a reader can
	 * tell an unset value from an explicit false.
	 */
	private Boolean approved;
	private Float rating;
	private CourseMode mode;
	/**
	 * Integer rather than int, so it stays null until assigned.
	 */
	private Integer maxSeats;
	private Timestamp lastModified;
	private boolean flagged;
	private boolean hidden;
	private String sourceCode;
	private Transcript transcriptType;
	private LearningObject registrar;
	private Timestamp expiresAt;
	private String comment;

	/**
	 * Private, so only code in this class can create a builder; every field starts at its default.
	 */
	private CourseBuilder() {
	}

	/**
	 * Passes the builder itself, not copies of its fields, so what Course2 keeps is decided in its
	 * constructor; each call creates a new Course2.
	 */
	Course2 build() {
		return new Course2(this);
	}

	/**
	 * Stores the argument as given, null included, and returns this so calls chain, e.g.
	 * setSectionName(s).setInstructor(i).build().
	 */
	public CourseBuilder setSectionName(String sectionName) {
		this.sectionName = sectionName;
		return this;
	}

	public CourseBuilder setInstructor(String instructor) {
		this.instructor = instructor;
		return this;
	}

	public CourseBuilder setPrerequisite(String prerequisite) {
		this.prerequisite = prerequisite;
		return this;
	}

	public CourseBuilder setLevel(Module level) {
		this.level = level;
		return this;
	}

	/**
	 * Static with an explicit builder parameter instead of an instance getter; returns the field
	 * exactly as held, or null if it was never set.
	 */
	static String getTitle(CourseBuilder builder) {
		return builder.title;
	}

	static int getCredits(CourseBuilder builder) {
		return builder.credits;
	}

	static long getCourseId(CourseBuilder builder) {
		return builder.courseId;
	}

	static String getCode(CourseBuilder builder) {
		return builder.code;
	}

	static Module getLevel(CourseBuilder builder) {
		return builder.level;
	}

	static String getSectionName(CourseBuilder builder) {
		return builder.sectionName;
	}

	static String getDescription(CourseBuilder builder) {
		return builder.description;
	}

	static CourseStatus getCategory(CourseBuilder builder) {
		return builder.category;
	}

	static String getSubject(CourseBuilder builder) {
		return builder.subject;
	}

	static String getDepartment(CourseBuilder builder) {
		return builder.department;
	}

	static Timestamp getCreatedAt(CourseBuilder builder) {
		return builder.createdAt;
	}

	static String getLocation(CourseBuilder builder) {
		return builder.location;
	}

	static String getInstructor(CourseBuilder builder) {
		return builder.instructor;
	}

	static String getSourceCode(CourseBuilder builder) {
		return builder.sourceCode;
	}

	static String getRoom(CourseBuilder builder) {
		return builder.room;
	}

	static Timestamp getStartDate(CourseBuilder builder) {
		return builder.startDate;
	}

	static Timestamp getEndDate(CourseBuilder builder) {
		return builder.endDate;
	}

	static CourseMode getMode(CourseBuilder builder) {
		return builder.mode;
	}

	static String getPrerequisite(CourseBuilder builder) {
		return builder.prerequisite;
	}

	static String getNote(CourseBuilder builder) {
		return builder.note;
	}

	static Unit2 getOwnerUnit(CourseBuilder builder) {
		return builder.ownerUnit;
	}

	static Unit2 getParentUnit(CourseBuilder builder) {
		return builder.parentUnit;
	}

	/**
	 * Primitive flags such as this one read false when never set.
	 */
	static boolean isActive(CourseBuilder builder) {
		return builder.active;
	}

	static int getCapacity(CourseBuilder builder) {
		return builder.capacity;
	}

	static boolean isOpen(CourseBuilder builder) {
		return builder.open;
	}

	static boolean isFull(CourseBuilder builder) {
		return builder.full;
	}

	static CourseStatus2 getStatus(CourseBuilder builder) {
		return builder.status;
	}

	static boolean isArchived(CourseBuilder builder) {
		return builder.archived;
	}

	static boolean isDeleted(CourseBuilder builder) {
		return builder.deleted;
	}

	static boolean isLocked(CourseBuilder builder) {
		return builder.locked;
	}

	/**
	 * May return null; unboxing the result straight into a boolean would throw
	 * NullPointerException.
	 */
	static Boolean getApproved(CourseBuilder builder) {
		return builder.approved;
	}

	static Float getRating(CourseBuilder builder) {
		return builder.rating;
	}

	static Integer getMaxSeats(CourseBuilder builder) {
		return builder.maxSeats;
	}

	static Timestamp getLastModified(CourseBuilder builder) {
		return builder.lastModified;
	}

	static boolean isFlagged(CourseBuilder builder) {
		return builder.flagged;
	}

	static boolean isHidden(CourseBuilder builder) {
		return builder.hidden;
	}

	static Transcript getTranscriptType(CourseBuilder builder) {
		return builder.transcriptType;
	}

	static LearningObject getRegistrar(CourseBuilder builder) {
		return builder.registrar;
	}

	/**
	 * Returns the stored Timestamp reference itself, so changes made through it are visible in the
	 * builder.
	 */
	static Timestamp getExpiresAt(CourseBuilder builder) {
		return builder.expiresAt;
	}

	static String getComment(CourseBuilder builder) {
		return builder.comment;
	}

}
