package com.lorlator.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the query options of a session's searches: a logged-in learner reaches every catalog (the
 * schema keeps no per-user catalog access), a visitor who has not logged in reaches none.
 */
public class QueryOptionsFactory {

	private final ContextManager context;

	public QueryOptionsFactory(final ContextManager context) {
		this.context = context;
	}

	/**
	 * permissionScope is not read. Only loggedIn decides the result.
	 */
	public QueryOptions create(final String permissionScope, final boolean loggedIn) {
		if (!loggedIn) {
			// A visitor gets an empty list without any database access.
			return new QueryOptions(Collections.<String>emptyList());
		}
		final List<String> ids = new ArrayList<String>();
		final Connection connection = context.getConnection();
		try (PreparedStatement ps = connection.prepareStatement("SELECT catalog_id FROM catalogs")) {
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (final SQLException e) {
			// The SQLException is wrapped unchecked, so create declares no checked exception.
			throw new IllegalStateException(e);
		} finally {
			// The statement and result set are already closed when this runs. The connection is
			// released even on failure.
			context.releaseConnection(connection);
		}
		return new QueryOptions(ids);
	}
}
