/*
 * Defines the mode named "superUser", passing false for both BasicMode flags.
 */
package com.lorlator.appl.enrollment;

/**
 * The super user mode.
 */
final class SuperUserModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	SuperUserModeImpl() {
		super("superUser", false, false);
	}
}
