package com.lorlator.dao.appl.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The access the privilege sets grant (table privilege_set_access): for each set, the access modes it
 * grants on a parent resource and on the resources below one.
 */
public class AccessRecord {

	private final Connection connection;

	public AccessRecord(Connection connection) {
		this.connection = connection;
	}

	/** The distinct access modes the privilege set grants on a parent resource, or on one below a parent. */
	public Set<String> accessFor(String privilegeSet, boolean parentResource) {
		// The LinkedHashSet keeps the ORDER BY order of the query. It is empty when the set grants
		// nothing there.
		Set<String> modes = new LinkedHashSet<String>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT DISTINCT access_mode FROM privilege_set_access WHERE privilege_set = ? AND parent_resource = ? ORDER BY access_mode")) {
			ps.setString(1, privilegeSet);
			ps.setBoolean(2, parentResource);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					modes.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return modes;
	}
}
