package com.lorlator.dao.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Learners' records of a course's content items (table transcript_items).
 */
public final class TranscriptItem {

	private TranscriptItem() {
	}

	/** Whether a learner has progress (a lesson status) in the language bundle. */
	public static boolean hasProgress(Connection connection, String bundleId) {
		// Only whether some row exists matters, so the first row settles the answer.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM transcript_items WHERE bundle_id = ? AND lesson_status IS NOT NULL")) {
			ps.setString(1, bundleId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The ids of the course's content items learners have records of: the keys its translations are given under. */
	public static List<String> findLanguageKeys(Connection connection, String courseId) {
		List<String> keys = new ArrayList<String>();
		// NULL item ids are excluded. DISTINCT with ORDER BY gives each id once, sorted.
		try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT item_id FROM transcript_items WHERE course_id = ? AND item_id IS NOT NULL ORDER BY item_id")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					keys.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return keys;
	}
}
