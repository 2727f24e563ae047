package com.lorlator.custom.ccs.newreports.planning;

import com.lorlator.database.Bindable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

/**
 * The values of the planning report's user query: the user it is run for, then the selected
 * organizations (its IN list), in that order.
 */
final class SearchParams implements Bindable {

	private final String username;
	private final Set<String> orgs;

	SearchParams(final String username, final Set<String> orgs) {
		this.username = username;
		this.orgs = orgs;
	}

	@Override
	public void bind(final PreparedStatement s) throws SQLException {
		// JDBC indexes start at 1: the username is always 1, and the organizations follow in the
		// set's iteration order.
		int index = 1;
		s.setString(index++, username);
		// A null set binds only the username.
		if (orgs != null) {
			for (final String org : orgs) {
				s.setString(index++, org);
			}
		}
	}
}
