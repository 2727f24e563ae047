/*
 * Defines the demo mode as a BasicMode named "demo", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The demo mode.
 */
final class DemoModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	DemoModeImpl() {
		super("demo", false, false);
	}
}
