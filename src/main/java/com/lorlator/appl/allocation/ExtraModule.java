/*
 * Declares the extra page module: a BasicModule built with "extra" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The extra page module.
 */
final class ExtraModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	ExtraModule() {
		super("extra", false, false);
	}
}
