/*
 * Hands its key and form settings to Criterion as given, except that an int key becomes its
 * decimal string, so 42 and "42" give equal keys.
 */
package com.lorlator.criteria;

/**
 * The criterion of the users a course enrolment form picks.
 */
public class CourseEnrollmentForm extends Criterion {

	private static final long serialVersionUID = 1L;

	/**
	 * With only a key, name stays null; the seven-argument constructors set name to the key.
	 */
	public CourseEnrollmentForm(final int key) {
		super(String.valueOf(key));
	}

	public CourseEnrollmentForm(final String key, final String scope, final String inputId, final String inputName, final String title,
			final boolean multiple, final boolean enabled) {
		super(key, scope, inputId, inputName, title, multiple, enabled);
	}

	public CourseEnrollmentForm(final int key, final String scope, final String inputId, final String inputName, final String title,
			final boolean multiple, final boolean enabled) {
		super(String.valueOf(key), scope, inputId, inputName, title, multiple, enabled);
	}
}
