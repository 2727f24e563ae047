package com.lorlator.appl.user;

import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Whether a user's account may be edited: only while it stands open in the users table.
 */
public final class EditRule
{
	private static final String SELECT_CLOSED = "SELECT closed FROM users WHERE user_id = ?";

	private final String userId;

	EditRule(String userId)
	{
		this.userId = userId;
	}

	public boolean allows(Connection connection, MessageBundle bundle)
	{
		try (PreparedStatement ps = connection.prepareStatement(SELECT_CLOSED))
		{
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				// False both for a user with no row and for a closed account; a NULL closed flag
				// reads as false, so the account counts as open.
				return rs.next() && !rs.getBoolean(1);
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
