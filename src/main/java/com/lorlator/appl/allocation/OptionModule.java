/*
 * Declares the option page module: a BasicModule built with "option" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The option page module.
 */
final class OptionModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	OptionModule() {
		super("option", false, false);
	}
}
