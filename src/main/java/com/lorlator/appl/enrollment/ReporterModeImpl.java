/*
 * Defines the reporter mode as a BasicMode named "reporter", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The reporter mode.
 */
final class ReporterModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	ReporterModeImpl() {
		super("reporter", false, false);
	}
}
