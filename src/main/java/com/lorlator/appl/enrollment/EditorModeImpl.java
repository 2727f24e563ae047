/*
 * Defines the editor mode as a BasicMode named "editor", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The editor mode.
 */
final class EditorModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	EditorModeImpl() {
		super("editor", false, false);
	}
}
