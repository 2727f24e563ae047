/*
 * Keeps one row per user in user_attribute_times with the created and modified times of that
 * user's attributes, over the connection given at construction. find always returns an object for
 * the user, filled with times only when a row exists, and update inserts the row or overwrites
 * both times of an existing one. Both turn any SQLException into an IllegalStateException.
 */
package com.lorlator.dao.appl.user;

import com.lorlator.appl.user.UserAttributes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes when users' attributes were set (the user_attribute_times table).
 */
public class UserAttributesDao
{
	private static final String SELECT = "SELECT created_at, modified_at FROM user_attribute_times WHERE user_id = ?";
	/**
	 * ON DUPLICATE KEY UPDATE is MySQL syntax: when the insert hits an existing unique key, both
	 * stored times are replaced by the ones just given.
	 */
	private static final String UPSERT = "INSERT INTO user_attribute_times (user_id, created_at, modified_at) VALUES (?, ?, ?) "
		+ "ON DUPLICATE KEY UPDATE created_at = VALUES(created_at), modified_at = VALUES(modified_at)";

	private final Connection connection;

	public UserAttributesDao(Connection connection)
	{
		this.connection = connection;
	}

	/** The times of the user's attributes; without times where none are stored. */
	public UserAttributes find(String userId)
	{
		UserAttributes attributes = new UserAttributes(userId);
		try (PreparedStatement ps = connection.prepareStatement(SELECT))
		{
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first row is read; with no row the times stay as the new UserAttributes
				// holds them.
				if (rs.next())
				{
					attributes.setCreatedAt(rs.getTimestamp(1));
					attributes.setModifiedAt(rs.getTimestamp(2));
				}
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		return attributes;
	}

	public void update(UserAttributes attributes)
	{
		try (PreparedStatement ps = connection.prepareStatement(UPSERT))
		{
			ps.setString(1, attributes.getUserId());
			ps.setTimestamp(2, attributes.getCreatedAt());
			ps.setTimestamp(3, attributes.getModifiedAt());
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
