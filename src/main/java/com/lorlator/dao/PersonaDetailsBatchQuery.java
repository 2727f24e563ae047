package com.lorlator.dao;

import com.lorlator.appl.transcript.PersonDetails;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the person details of many persona assignments at once.
 */
public final class PersonaDetailsBatchQuery {

	private PersonaDetailsBatchQuery() {
	}

	/** A query of the details of a user's assignments. */
	public static final class EntryQuery {

		private final ContextManager context;
		private final Connection connection;
		/**
		 * Null means assignments of every user. forUser sets it and returns this for chaining.
		 */
		private String userId;

		public EntryQuery(ContextManager context, Connection connection) {
			this.context = context;
			this.connection = connection;
		}

		/** Reads only the assignments of that user. */
		public EntryQuery forUser(String userId) {
			this.userId = userId;
			return this;
		}

		/** The details of the given assignments, by assignment id; assignments without details are left out. */
		public Map<String, PersonDetails> load(Collection<String> assignmentIds) {
			Map<String, PersonDetails> result = new HashMap<String, PersonDetails>();
			List<String> ids = new ArrayList<String>();
			// Null ids are dropped so that every placeholder gets a value. Duplicate ids are kept
			// and bound twice.
			for (String id : assignmentIds) {
				if (id != null) {
					ids.add(id);
				}
			}
			// With no ids left, no query runs and the map is empty.
			if (ids.isEmpty()) {
				return result;
			}
			String sql = "SELECT assignment_id, user_id, student_id FROM persona_assignments WHERE assignment_id IN ("
					+ Placeholders.repeat("?", ids.size()) + ")" + (userId != null ? " AND user_id = ?" : "");
			try (PreparedStatement ps = connection.prepareStatement(sql)) {
				int index = 1;
				for (String id : ids) {
					ps.setString(index++, id);
				}
				// The user placeholder follows all the id placeholders, so it binds at ids.size()
				// + 1, for example index 4 for three ids.
				if (userId != null) {
					ps.setString(index, userId);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// Keyed by assignment id; a repeated id keeps the last row read.
						result.put(rs.getString(1), new PersonDetails(rs.getString(1), rs.getString(2), rs.getString(3)));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			return result;
		}
	}
}
