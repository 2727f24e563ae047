package com.lorlator.dao.adapter.webex;

import com.lorlator.adapters.virtualclassroom.assessment.WebExConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The meeting server accounts the courses hold their meetings with (table webex_accounts).
 */
public final class WebExAccountDao {

	private WebExAccountDao() {
	}

	/** The settings of the meeting server account of the course; null where it has none. */
	public static WebExConfig findSettings(final Connection connection, final String courseId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT site_name, webex_id, password FROM webex_accounts WHERE course_id = ?")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only site name, account id and password come from the row; the first two
				// settings stay null. Where several rows match, the first one returned is used.
				return rs.next() ? new WebExConfig(null, null, rs.getString(1), rs.getString(2), rs.getString(3)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
