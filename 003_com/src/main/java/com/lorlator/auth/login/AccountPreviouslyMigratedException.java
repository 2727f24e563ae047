/*
 * Checked exception that carries a single migrated flag, fixed at construction, for the code that
 * catches it.
 */
package com.lorlator.auth.login;

public final class AccountPreviouslyMigratedException extends Exception {

	private static final long serialVersionUID = -1143785318437855626L;

	public final boolean migrated;

	public AccountPreviouslyMigratedException(boolean migrated) {
		this.migrated = migrated;
	}

}
