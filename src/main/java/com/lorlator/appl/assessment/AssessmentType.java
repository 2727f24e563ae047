package com.lorlator.appl.assessment;

/**
 * The kinds of assessment, stored by their number.
 */
public enum AssessmentType
{
	/**
	 * These numbers are what gets stored; changing one makes stored rows read as another kind.
	 */
	STANDARD_EXAM(0),
	SKILLS_EXAM(1),
	SURVEY(2),
	COURSE_EVALUATION(3),
	SUPERVISOR_ASSESSMENT(4),
	CERTIFICATION(5),
	SECTION_BASED(6);

	private final int value;

	AssessmentType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * The kind of the stored number; a standard exam where the number is unknown.
	 */
	public static AssessmentType fromValue(int value)
	{
		for (AssessmentType type : values())
			if (type.value == value)
				return type;
		return STANDARD_EXAM;
	}

	/**
	 * The same lookup as fromValue under another name.
	 */
	public static AssessmentType fromId(int id)
	{
		return fromValue(id);
	}

	/** Whether the assessment may be taken: all kinds but surveys and course evaluations. */
	public boolean isAvailable()
	{
		return this != SURVEY && this != COURSE_EVALUATION;
	}

	/** Whether takers may always review their answers: surveys, evaluations and supervisor assessments have no right answers to hide. */
	public boolean isReviewable()
	{
		return this == SURVEY || this == COURSE_EVALUATION || this == SUPERVISOR_ASSESSMENT;
	}

	/** The type as a form or a URL carries it: its value. */
	public String getCode()
	{
		// SECTION_BASED gives "6"; fromValue of the parsed number reads it back.
		return String.valueOf(value);
	}
}
