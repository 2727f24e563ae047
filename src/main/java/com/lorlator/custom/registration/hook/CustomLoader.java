package com.lorlator.custom.registration.hook;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.transaction.TransactionContext;

/**
 * Runs the site's custom registration steps for a user who registers. This application installs
 * no custom steps: a registration completes at once, through the usual flow, with no message of
 * its own.
 */
public final class CustomLoader {

	private CustomLoader() {
	}

	/**
	 * @param organizationCount how many organizations the user chose
	 * @param user the account registered
	 * @param password the password the user chose
	 */
	public static CustomResult run(TransactionContext context, int organizationCount, UserAssignment user, String password) {
		// Always completed, on the usual flow, with no message key. The organization count, user
		// and password do not affect the result.
		return new CustomResult(true, true, null);
	}
}
