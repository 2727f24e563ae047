package com.lorlator.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the catalog forms let a manager pick from: the catalog's categories, the user groups and the users,
 * each as entries (id, then the name shown), read from the database when asked for.
 */
public class UserInfo {

	private final ContextManager context;

	public UserInfo(final ContextManager context) {
		this.context = context;
	}

	/** The catalog's categories. */
	public Categories getSettings() {
		// A new view is made on each call, and getOptions queries the database every time.
		return new Categories();
	}

	/** The user groups (those that have members), named by their ids. */
	public Directory getGroups() {
		// group_id is selected twice because the group's id is also its shown name. DISTINCT gives
		// one entry per group.
		return new Directory("SELECT DISTINCT group_id, group_id FROM user_group_members ORDER BY group_id");
	}

	/** The users that are not closed, named by their first and last names. */
	public Directory getUsers() {
		// CONCAT_WS skips null parts, so a user without a first name shows only the last name.
		return new Directory("SELECT user_id, CONCAT_WS(' ', first_name, last_name) FROM users WHERE closed = ? ORDER BY last_name, first_name",
				Boolean.FALSE);
	}

	private Map<String, String> load(final String sql, final Object... parameters) {
		// A LinkedHashMap keeps the query's ORDER BY. A repeated id keeps its first position but
		// takes the last row's name.
		final Map<String, String> entries = new LinkedHashMap<String, String>();
		try (Connection connection = context.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters are numbered from 1.
				statement.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					entries.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (final SQLException e) {
			// The exception is wrapped unchecked and keeps the driver's message.
			throw new IllegalStateException(e.getMessage(), e);
		}
		return entries;
	}

	/** The categories of the catalog. */
	public final class Categories {

		/** The categories: id, then name. */
		public Map<String, String> getOptions() {
			return load("SELECT category_id, name FROM catalog_categories ORDER BY name");
		}
	}

	/** A list of entries to pick from. */
	public final class Directory {

		private final String sql;
		private final Object[] parameters;

		/**
		 * A Directory holds the query, not its results, so each getEntries reads again.
		 */
		Directory(final String sql, final Object... parameters) {
			this.sql = sql;
			this.parameters = parameters;
		}

		/** The entries: id, then the name shown. */
		public Map<String, String> getEntries() {
			return load(sql, parameters);
		}
	}
}
