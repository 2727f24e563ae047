/*
 * Defines the admin mode: not enabled by default, not disabled.
 */
package com.lorlator.appl.enrollment;

/**
 * The admin mode.
 */
final class AdminModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	AdminModeImpl() {
		super("admin", false, false);
	}
}
