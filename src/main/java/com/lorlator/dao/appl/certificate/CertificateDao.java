/*
 * Provides two static lookups: the titles of certificates held by a set of users, and the ids of
 * the certifications that carry a label. loadTitles binds one placeholder per user id in a single
 * IN query, and find returns ids in ascending order. Both wrap SQL failures in
 * IllegalStateException.
 */
package com.lorlator.dao.appl.certificate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the certificate titles of users (table certificate_titles).
 */
public final class CertificateDao {

	private CertificateDao() {
	}

	/**
	 * The titles held by the given users, by title id.
	 */
	public static Map<Integer, String> loadTitles(Connection connection, Collection<String> userIds) {
		// Null or empty input returns an immutable empty map without running a query, because an
		// empty IN list is not valid SQL.
		if (userIds == null || userIds.isEmpty()) {
			return Collections.emptyMap();
		}
		List<String> ids = new ArrayList<String>(userIds);
		Map<Integer, String> titles = new HashMap<Integer, String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT title_id, title FROM certificate_titles WHERE user_id IN ("
				+ String.join(",", Collections.nCopies(ids.size(), "?")) + ")")) {
			for (int i = 0; i < ids.size(); i++) {
				ps.setString(i + 1, ids.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The map is keyed by title id, so a title held by several of the users
					// appears once. If the same id came back with different text, the later row
					// would overwrite the earlier one.
					titles.put(rs.getInt(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Reading the certificate titles failed", e);
		}
		return titles;
	}

	/** The ids of the certifications of the label (table certifications). */
	public static List<Integer> find(Connection connection, String label) {
		List<Integer> ids = new ArrayList<Integer>();
		try (java.sql.PreparedStatement ps = connection.prepareStatement(
				"SELECT certification_id FROM certifications WHERE label = ? ORDER BY certification_id")) {
			ps.setString(1, label);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(Integer.valueOf(rs.getInt(1)));
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}
}
