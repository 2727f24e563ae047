package com.lorlator.appl;

/**
 * The kind of failure a localized exception reports.
 */
public enum ErrorType {
	/**
	 * GENERAL at the end covers a failure that fits none of the other kinds.
	 */
	PERMISSION,
	NOT_EXIST,
	CONFLICT,
	EMPTY_LIST,
	IN_USED,
	PRECONDITION,
	GENERAL
}
