/*
 * Defines the anonymous mode: neither enabled by default nor disabled.
 */
package com.lorlator.appl.enrollment;

/**
 * The anonymous mode.
 */
final class AnonymousModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	AnonymousModeImpl() {
		super("anonymous", false, false);
	}
}
