package com.lorlator.appl.cohort;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A cohort of an exam: the group of items it draws from, defined by a criterion.
 */
public class Cohort {

	private final String key;
	private final Definition definition;

	public Cohort(String key, String criterion) {
		this.key = key;
		this.definition = new Definition(criterion);
	}

	/** The cohort of that key as the user sees it; null when there is none. */
	public static Cohort load(Connection connection, String key, ContextManager context, String userId,
			boolean includeInactive) {
		// Only the criterion is read; the context, user and inactive flag do not change the query.
		try (PreparedStatement ps = connection.prepareStatement("SELECT criterion FROM cohorts WHERE cohort_id = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				// A missing row gives null; a null criterion is kept and read back as an empty
				// string.
				return rs.next() ? new Cohort(key, rs.getString(1)) : null;
			}
		} catch (SQLException e) {
			// SQL failures leave unchecked, with the SQLException as cause.
			throw new RuntimeException(e);
		}
	}

	public String getKey() {
		return key;
	}

	public Definition getDefinition() {
		return definition;
	}

	/** The criterion that defines a cohort. */
	public static class Definition {

		private final String criterion;

		Definition(String criterion) {
			this.criterion = criterion;
		}

		/** The definition as it applies to the cohort of that key for the user. */
		public Definition resolve(Connection connection, String key, ContextManager context, String userId,
				boolean includeInactive) {
			// Returns itself unchanged; none of the arguments are read.
			return this;
		}

		public String getCriterion() {
			return criterion == null ? "" : criterion;
		}
	}
}
