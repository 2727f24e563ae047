/*
 * Declares the progress page module: a BasicModule built with "progress" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The progress page module.
 */
final class ProgressModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	ProgressModule() {
		super("progress", false, false);
	}
}
