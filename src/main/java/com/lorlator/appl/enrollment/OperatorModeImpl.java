/*
 * Defines the operator mode as a BasicMode named "operator", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The operator mode.
 */
final class OperatorModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	OperatorModeImpl() {
		super("operator", false, false);
	}
}
