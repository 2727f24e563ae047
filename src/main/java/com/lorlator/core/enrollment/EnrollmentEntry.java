package com.lorlator.core.enrollment;

/**
 * An entry of an enrollment count: the number of enrollments counted for it. Reports order
 * entries by this count.
 */
public class EnrollmentEntry {

	/**
	 * Public and mutable. It starts at zero until something counts it.
	 */
	public int count;
}
