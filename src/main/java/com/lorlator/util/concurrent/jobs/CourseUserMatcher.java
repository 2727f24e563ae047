package com.lorlator.util.concurrent.jobs;

import java.util.Objects;

/**
 * Identifies a job: the course it is listed under and the course key it works on. Two keys are
 * equal when both are, so a job is submitted once a key at a time.
 */
public final class CourseUserMatcher
{
	/**
	 * Set to a non-null array when the class loads, so the loops that check it for null run in
	 * full.
	 */
	private static String[] guardTokens;

	/**
	 * Sets a two-element array of nulls only when no array is present. The setter may later
	 * replace it with any array, or with null.
	 */
	static
	{
		if (guardTokens() == null)
			setGuardTokens(new String[2]);
	}

	private final String courseId;
	private final String courseKey;

	public CourseUserMatcher(String courseId, String courseKey)
	{
		this.courseId = courseId;
		this.courseKey = courseKey;
	}

	public String getCourseId()
	{
		return courseId;
	}

	public String getCourseKey()
	{
		return courseKey;
	}

	@Override
	public boolean equals(Object other)
	{
		// instanceof is false for null, and the class is final, so equals stays symmetric.
		if (!(other instanceof CourseUserMatcher))
			return false;
		final CourseUserMatcher that = (CourseUserMatcher) other;
		// Either part may be null, and two null parts count as equal. hashCode uses the same two
		// fields.
		return Objects.equals(courseId, that.courseId) && Objects.equals(courseKey, that.courseKey);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(courseId, courseKey);
	}

	public static String[] guardTokens()
	{
		return guardTokens;
	}

	public static void setGuardTokens(String[] tokens)
	{
		guardTokens = tokens;
	}
}
