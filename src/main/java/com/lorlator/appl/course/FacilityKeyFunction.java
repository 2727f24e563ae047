package com.lorlator.appl.course;

/**
 * The check a program's enrollment starts with.
 */
public enum FacilityKeyFunction {
	/**
	 * The only constant; no other check is defined here.
	 */
	PREREQUISITES
}
