package com.lorlator.tx.instructor;

import java.util.Objects;
import java.util.function.Function;

/**
 * The key of an enrollment in a section: the course (or user) key and the section (or item) key.
 * Two keys are equal when both parts are.
 */
public final class EnrollmentKey {

	/** The course key of an enrollment key. */
	public static final Function<EnrollmentKey, String> MAPPER = EnrollmentKey::getCourseKey;

	private final String courseKey;
	private final String sectionKey;

	public EnrollmentKey(String courseKey, String sectionKey) {
		this.courseKey = courseKey;
		this.sectionKey = sectionKey;
	}

	public String getCourseKey() {
		return courseKey;
	}

	public String getSectionKey() {
		return sectionKey;
	}

	/**
	 * getKey and getUserId return the course key, and getValue and getItemId return the section
	 * key: the same two parts under other names.
	 */
	public String getKey() {
		return courseKey;
	}

	public String getValue() {
		return sectionKey;
	}

	public String getUserId() {
		return courseKey;
	}

	public String getItemId() {
		return sectionKey;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof EnrollmentKey))
			return false;
		EnrollmentKey other = (EnrollmentKey) o;
		return Objects.equals(courseKey, other.courseKey) && Objects.equals(sectionKey, other.sectionKey);
	}

	@Override
	public int hashCode() {
		// Matches equals; either part may be null.
		return Objects.hash(courseKey, sectionKey);
	}

	@Override
	public String toString() {
		// For example "c1/s2"; a null part shows as "null".
		return courseKey + "/" + sectionKey;
	}
}
