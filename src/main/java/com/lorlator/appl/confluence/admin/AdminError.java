package com.lorlator.appl.confluence.admin;

/**
 * What a wiki administration step failed to do.
 */
public enum AdminError {
	/**
	 * One constant per user step; groups and spaces have none here.
	 */
	FAIL_CREATE_USER,
	FAIL_REMOVE_USER,
	FAIL_ACTIVATE_USER,
	FAIL_DEACTIVATE_USER
}
