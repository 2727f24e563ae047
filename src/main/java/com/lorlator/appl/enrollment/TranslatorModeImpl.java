/*
 * Defines the mode named "translator", passing false for both BasicMode flags.
 */
package com.lorlator.appl.enrollment;

/**
 * The translator mode.
 */
final class TranslatorModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	TranslatorModeImpl() {
		super("translator", false, false);
	}
}
