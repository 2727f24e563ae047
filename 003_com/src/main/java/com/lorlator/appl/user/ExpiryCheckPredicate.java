/*
 * Guava predicate behind UserAccount.notExpiredFilter: with the flag set expired accounts are
 * rejected, so an account without an expiry passes, and with it clear every account passes.
 */
package com.lorlator.appl.user;

import com.google.common.base.Predicate;

final class ExpiryCheckPredicate implements Predicate<UserAccount> {

	final boolean checkExpiry;

	ExpiryCheckPredicate(final boolean checkExpiry) {
		this.checkExpiry = checkExpiry;
	}

	@Override
	public boolean apply(final UserAccount input) {
		return checkExpiry ? !input.isExpired() : true;
	}

}
