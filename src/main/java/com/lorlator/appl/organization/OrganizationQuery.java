package com.lorlator.appl.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the organizations a user belongs to (table user_organizations), in the user's order.
 */
public class OrganizationQuery {

	private final Connection connection;

	public OrganizationQuery(final Connection connection) {
		this.connection = connection;
	}

	/** The organizations of the user: id and name (and whether charges may go to them, where known). */
	public List<OrganizationEntry> findOrganizations(final String userId) {
		final List<OrganizationEntry> organizations = new ArrayList<OrganizationEntry>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT o.org_id, o.name, o.purchase_enabled FROM user_organizations u "
				+ "JOIN organizations o ON o.org_id = u.org_id WHERE u.user_id = ? ORDER BY u.position, o.name")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					organizations.add(new OrganizationEntry(rs.getString(1), rs.getString(2), Boolean.valueOf(rs.getBoolean(3))));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return organizations;
	}

	/** The organizations of the user, as a list to choose from. */
	public List<OrganizationEntry> listOrganizations(final String userId) {
		return findOrganizations(userId);
	}

	/** How many organizations the user belongs to. */
	public int countOrganizations(final String userId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM user_organizations WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
