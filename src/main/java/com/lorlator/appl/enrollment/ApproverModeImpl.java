/*
 * Defines the approver mode: not enabled by default, not disabled.
 */
package com.lorlator.appl.enrollment;

/**
 * The approver mode.
 */
final class ApproverModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	ApproverModeImpl() {
		super("approver", false, false);
	}
}
