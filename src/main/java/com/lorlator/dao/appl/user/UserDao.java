package com.lorlator.dao.appl.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads users by their organization.
 */
public class UserDao {

	private final Connection connection;

	public UserDao(Connection connection) {
		this.connection = connection;
	}

	/** The ids of the users whose organization lies in the subtree of the given organization path. */
	public List<String> findIdsByPath(String path) {
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT u.user_id FROM users u JOIN organization o ON o.org_id = u.organization_id WHERE o.path LIKE ? ORDER BY u.user_id")) {
			// The backslash is escaped first, so the escapes added for % and _ are not doubled.
			// The trailing % makes a prefix match: a_b matches paths starting with a_b literally.
			ps.setString(1, path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}
}
