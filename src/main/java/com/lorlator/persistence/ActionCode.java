package com.lorlator.persistence;

/**
 * The operation a logged change is: a record inserted, updated or deleted, or an item launched.
 */
public enum ActionCode {
	INSERT_OPERATION,
	UPDATE_OPERATION,
	DELETE_OPERATION,
	LAUNCH_OPERATION;

	/** The code the operation is written under. */
	public String code() {
		// Written codes are the constant names, so renaming a constant changes what is written.
		return name();
	}
}
