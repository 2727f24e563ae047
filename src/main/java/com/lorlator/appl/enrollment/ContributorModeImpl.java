/*
 * Defines the contributor mode as a BasicMode named "contributor", with both boolean arguments
 * false.
 */
package com.lorlator.appl.enrollment;

/**
 * The contributor mode.
 */
final class ContributorModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	ContributorModeImpl() {
		super("contributor", false, false);
	}
}
