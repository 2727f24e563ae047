/*
 * Defines the auditor mode: not enabled by default, not disabled.
 */
package com.lorlator.appl.enrollment;

/**
 * The auditor mode.
 */
final class AuditorModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	AuditorModeImpl() {
		super("auditor", false, false);
	}
}
