package com.lorlator.dao.appl.repository;

import com.lorlator.appl.access.AccessTarget;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The content repository: where the content deposited under a DI number lies.
 */
public final class RepositoryDao {

	private RepositoryDao() {
	}

	/** The repository entry of the DI number, or null. */
	public static AccessTarget find(final Connection conn, final String diNumber) {
		// There is no ORDER BY, so if several rows share the DI number, which one comes first is
		// unspecified.
		try (PreparedStatement ps = conn.prepareStatement("SELECT di_number, path FROM repository_entry WHERE di_number = ?")) {
			ps.setString(1, diNumber);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is used; null if there is none.
				return rs.next() ? new AccessTarget(rs.getString(1), rs.getString(2)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
