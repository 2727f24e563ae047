package com.lorlator.appl.forum;

import com.lorlator.appl.permission.PermittedObjectPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Whether the user of an object pool may read a forum: the forum exists and is open (table forums).
 */
public class ForumAccess {

	private final PermittedObjectPool pool;
	private final Connection connection;

	public ForumAccess(final PermittedObjectPool pool, final Connection connection) {
		this.pool = pool;
		this.connection = connection;
	}

	/** Whether the user may read the forum of that id. */
	public boolean canRead(final int forumId) {
		// Readable only if a row exists with enabled = 1; an unknown id gives false.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM forums WHERE forum_id = ? AND enabled = 1")) {
			ps.setInt(1, forumId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			// SQL failures surface as an unchecked exception, so callers of canRead declare
			// nothing.
			throw new IllegalStateException(e);
		}
	}
}
