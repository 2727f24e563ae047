package com.lorlator.appl.goal;

/**
 * The mode of a goal page on which goals are only shown.
 */
public enum ViewMode {
	/**
	 * Single-constant enum; the type itself marks a page as view-only.
	 */
	VIEW
}
