package com.lorlator.dao.binding;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the revision of a content: how often it may be attempted (table course_bundle_records).
 */
public class ContentRevisionDao {

	private final ContextManager context;
	private final Connection connection;

	public ContentRevisionDao(final ContextManager context, final Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/** The revision of the content of the id; with no attempt limit where no bundle records it. */
	public ContentRevision findRevision(final String contentId) {
		final ContentRevision revision = new ContentRevision();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT attempt_limit FROM course_bundle_records WHERE content_id = ? ORDER BY bundle_id LIMIT 1")) {
			ps.setString(1, contentId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// A SQL NULL limit reads as 0 through getInt; with no row at all the limit
					// stays 0 as well.
					revision.setAttemptLimit(rs.getInt(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return revision;
	}
}
