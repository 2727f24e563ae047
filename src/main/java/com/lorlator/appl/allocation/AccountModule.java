/*
 * Sets up the module named "account" with both BasicModule flags false.
 */
package com.lorlator.appl.allocation;

/**
 * The account page module.
 */
final class AccountModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	AccountModule() {
		super("account", false, false);
	}
}
