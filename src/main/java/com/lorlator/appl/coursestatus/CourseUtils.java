package com.lorlator.appl.coursestatus;

/**
 * The types of widget a widget page template places, by the type id the template stores.
 * Only the enrollments list is known to the code.
 */
public enum CourseUtils {
	/**
	 * This is the only constant, so a type id stored by a template matches no other.
	 */
	ENROLLMENTSLIST
}
