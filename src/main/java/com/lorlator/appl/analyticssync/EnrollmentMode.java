package com.lorlator.appl.analyticssync;

/**
 * Which enrollments a progress report counts: all of them, or those of the selected modules.
 */
public enum EnrollmentMode
{
	ALL,
	/**
	 * SELECTED counts only the enrollments of the selected modules.
	 */
	SELECTED
}
