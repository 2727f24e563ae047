/*
 * Defines the mode named "user", passing true then false to BasicMode.
 */
package com.lorlator.appl.enrollment;

/**
 * The user mode.
 */
final class UserModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	UserModeImpl() {
		super("user", true, false);
	}
}
