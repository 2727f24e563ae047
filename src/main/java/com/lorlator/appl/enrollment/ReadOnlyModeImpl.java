/*
 * Defines the read only mode as a BasicMode named "readOnly", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The read only mode.
 */
final class ReadOnlyModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	ReadOnlyModeImpl() {
		super("readOnly", false, false);
	}
}
