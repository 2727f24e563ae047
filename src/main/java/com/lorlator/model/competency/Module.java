package com.lorlator.model.competency;

/**
 * How a learning item of a competency is held: checked items count only while their
 * prerequisites are met.
 */
public enum Module {
	/**
	 * An UNCHECKED item counts whether or not its prerequisites are met.
	 */
	CHECKED, UNCHECKED
}
