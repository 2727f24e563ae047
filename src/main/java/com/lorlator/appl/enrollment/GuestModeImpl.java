/*
 * Defines the guest mode as a BasicMode named "guest", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The guest mode.
 */
final class GuestModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	GuestModeImpl() {
		super("guest", false, false);
	}
}
