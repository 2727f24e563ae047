/*
 * Defines the mode named "trial", passing false for both BasicMode flags.
 */
package com.lorlator.appl.enrollment;

/**
 * The trial mode.
 */
final class TrialModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	TrialModeImpl() {
		super("trial", false, false);
	}
}
