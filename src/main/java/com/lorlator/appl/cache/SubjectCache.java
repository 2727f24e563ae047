/*
 * Reads the subject id and name pairs from the subjects table on the first call to getSubjects, on
 * a connection borrowed from the provider, and keeps them as an unmodifiable map for every later
 * call.
 */
package com.lorlator.appl.cache;

import com.lorlator.hierarchy.ConnectionProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The names of the course subjects by id (table subjects), read once on a connection of the
 * provider.
 */
public class SubjectCache {

	private final ConnectionProvider provider;
	private volatile Map<String, String> subjects;

	public SubjectCache(ConnectionProvider provider) {
		this.provider = provider;
	}

	public Map<String, String> getSubjects() {
		if (subjects == null) {
			// LinkedHashMap keeps the rows in the query's name order; a repeated id keeps its
			// first position but takes the later name.
			Map<String, String> names = new LinkedHashMap<String, String>();
			Connection connection = provider.getConnection(this);
			try (PreparedStatement ps = connection.prepareStatement("SELECT subject_id, name FROM subjects ORDER BY name");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.put(rs.getString(1), rs.getString(2));
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			} finally {
				// The connection goes back to the provider whether or not the query fails; after a
				// failure subjects stays null, so the next call runs the query again.
				provider.release(connection);
			}
			subjects = Collections.unmodifiableMap(names);
		}
		return subjects;
	}
}
