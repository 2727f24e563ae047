package com.lorlator.appl.quiz;

/**
 * The kinds of exam; stored by id.
 */
public enum ExamType {
	/**
	 * These ids are what gets stored. Changing one changes how stored exams are read back.
	 */
	STANDARD_EXAM(0, false, true),
	SKILLS_EXAM(1, false, true),
	CERTIFICATION(2, false, true),
	SURVEY(3, true, false),
	COURSE_EVALUATION(4, true, false),
	SUPERVISOR_ASSESSMENT(5, true, true);

	/** The id an exam type is stored under. */
	public final int id;
	private final boolean alwaysReviewable;
	private final boolean standalone;

	ExamType(final int id, final boolean alwaysReviewable, final boolean standalone) {
		this.id = id;
		this.alwaysReviewable = alwaysReviewable;
		this.standalone = standalone;
	}

	/** Whether takers may always review their answers: surveys and evaluations have no right answers to hide. */
	public boolean isAlwaysReviewable() {
		return alwaysReviewable;
	}

	/** Whether the exam may be taken on its own, not only as part of a course. */
	public boolean isStandalone() {
		return standalone;
	}

	/** Whether the exam is graded: all types but surveys and course evaluations. */
	public boolean isEnabled() {
		// This is keyed on the constants, not on the flags: SUPERVISOR_ASSESSMENT is always
		// reviewable yet still graded.
		return this != SURVEY && this != COURSE_EVALUATION;
	}

	/** The type stored under that id; STANDARD_EXAM for an unknown id. */
	public static ExamType fromId(final int id) {
		// Any unknown id, including a negative one, falls through to STANDARD_EXAM without an
		// error.
		for (ExamType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return STANDARD_EXAM;
	}

	/**
	 * Despite its name, this takes the numeric id, exactly like fromId.
	 */
	public static ExamType fromCode(final int id) {
		return fromId(id);
	}

	/** The label of the type: its name. */
	public String getLabel(final java.util.Locale locale) {
		// The label is the constant's name, so renaming a constant changes the label shown.
		return name();
	}
}
