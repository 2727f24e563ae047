package com.lorlator.dao.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes a user's link to his organizations as the users table holds it.
 */
public final class PersistenceHelper
{
	private static final String UPDATE_PRIMARY = "UPDATE users SET organization_id = ? WHERE user_id = ?";

	private PersistenceHelper()
	{
	}

	/** Makes the organization the user's primary one. */
	public static void updatePrimaryOrganization(Connection connection, String userId, String organizationId)
	{
		try (PreparedStatement ps = connection.prepareStatement(UPDATE_PRIMARY))
		{
			// The organization comes first and the user second, matching UPDATE_PRIMARY.
			ps.setString(1, organizationId);
			ps.setString(2, userId);
			// An unknown user id updates no row, and nothing reports it.
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
