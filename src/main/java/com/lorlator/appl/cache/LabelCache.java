package com.lorlator.appl.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The labels (titles) of the courses, by course code, kept for the application once read.
 */
public class LabelCache {

	/**
	 * One instance serves the whole application, so labels read by one caller are seen by all.
	 */
	public static final LabelCache SHARED = new LabelCache();

	private static final String SELECT_TITLE = "SELECT title FROM courses WHERE code = ?";

	private final Map<String, String> labels = new ConcurrentHashMap<>();

	/** Reads the labels of the given courses that are not held yet. */
	public void preload(Connection connection, List<String> codes) {
		try (PreparedStatement ps = connection.prepareStatement(SELECT_TITLE)) {
			for (String code : codes) {
				// Null codes and codes already held are skipped, so each code is queried at most
				// once per call.
				if (code == null || labels.containsKey(code)) {
					continue;
				}
				ps.setString(1, code);
				try (ResultSet rs = ps.executeQuery()) {
					// A missing or null title is not stored, so that code is queried again on the
					// next preload.
					if (rs.next() && rs.getString(1) != null) {
						labels.put(code, rs.getString(1));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
