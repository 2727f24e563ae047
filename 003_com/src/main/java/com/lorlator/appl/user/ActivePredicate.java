/*
 * Guava predicate behind UserAccount.activeFilter: with the flag set only accounts passing
 * isActive pass, and with it clear every account passes unchecked.
 */
package com.lorlator.appl.user;

import com.google.common.base.Predicate;

final class ActivePredicate implements Predicate<UserAccount> {

	final boolean requireActive;

	ActivePredicate(final boolean requireActive) {
		this.requireActive = requireActive;
	}

	@Override
	public boolean apply(final UserAccount input) {
		return requireActive ? input.isActive() : true;
	}

}
