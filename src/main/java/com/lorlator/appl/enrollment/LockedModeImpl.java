/*
 * Defines the locked mode as a BasicMode named "locked", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The locked mode.
 */
final class LockedModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	LockedModeImpl() {
		super("locked", false, false);
	}
}
