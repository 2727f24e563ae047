/*
 * Finds users by a string key for a wrapper, returning absent for blank keys and otherwise using a
 * fresh user finder.
 */
package com.lorlator.core;

import com.google.common.base.Optional;
import com.lorlator.appl.user.User;
import com.lorlator.db.RecordLookup;
import com.lorlator.util.Validate;

import java.sql.Connection;

class UserLookupAdapter implements RecordLookup<User> {

	final AppContextWrapper wrapper;

	UserLookupAdapter(AppContextWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public Optional<User> find(Connection connection, String s) {
		// Blank keys skip both the finder and the connection.
		if (Validate.isBlank(s)) {
			return Optional.absent();
		}
		return wrapper.createUserFinder().findUser(connection, s);
	}
}
