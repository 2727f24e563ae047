package com.lorlator.custom.huthwaite.newreports.results;

import com.lorlator.appl.user.search.UserRecord;

/**
 * A user row of the results report: the user whose account state a completion cell shows when the
 * user has no result for the column.
 */
class LimitRule {

	final UserRecord user;

	/**
	 * Keeps the reference it is given; null is not rejected.
	 */
	LimitRule(UserRecord user) {
		this.user = user;
	}
}
