/*
 * Defines the developer mode as a BasicMode named "developer", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The developer mode.
 */
final class DeveloperModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	DeveloperModeImpl() {
		super("developer", false, false);
	}
}
