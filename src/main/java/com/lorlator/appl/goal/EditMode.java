package com.lorlator.appl.goal;

/**
 * The mode of a goal page on which goals are changed.
 */
public enum EditMode {
	/**
	 * Single-constant enum; the type itself marks a page as editing.
	 */
	EDIT
}
