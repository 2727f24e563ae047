/*
 * Defines the mode named "viewer", passing true then false to BasicMode.
 */
package com.lorlator.appl.enrollment;

/**
 * The viewer mode.
 */
final class ViewerModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	ViewerModeImpl() {
		super("viewer", true, false);
	}
}
