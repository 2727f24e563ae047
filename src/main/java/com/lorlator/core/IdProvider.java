package com.lorlator.core;

import com.lorlator.error.AppException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the site's skins (the looks a user may be given), the objects of the skin
 * permissions: a system administrator may give any of them.
 */
public class IdProvider {

	private final ContextManager context;

	public IdProvider(final ContextManager context) {
		this.context = context;
	}

	/** The ids of all skins. */
	public Set<Integer> getIds() {
		// A set, so a repeated skin id appears once; the order of the rows is not kept.
		final Set<Integer> ids = new HashSet<>();
		final Connection connection = context.getConnection();
		// The statement and result set close before the connection is released in finally.
		try (PreparedStatement ps = connection.prepareStatement("SELECT skin_id FROM skins");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
		} catch (SQLException e) {
			// Only the message of the SQLException goes into the new exception.
			throw new AppException("The skins can't be read: " + e.getMessage());
		} finally {
			context.releaseConnection(connection);
		}
		return ids;
	}
}
