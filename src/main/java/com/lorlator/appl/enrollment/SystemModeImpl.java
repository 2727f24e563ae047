/*
 * Defines the mode named "system", passing false for both BasicMode flags.
 */
package com.lorlator.appl.enrollment;

/**
 * The system mode.
 */
final class SystemModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	SystemModeImpl() {
		super("system", false, false);
	}
}
