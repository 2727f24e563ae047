/*
 * Defines the reviewer mode as a BasicMode named "reviewer", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The reviewer mode.
 */
final class ReviewerModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	ReviewerModeImpl() {
		super("reviewer", false, false);
	}
}
