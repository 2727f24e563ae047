package com.lorlator.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The question pools a user last chose in the pool tree, one a level (1 the top), as kept for the user
 * and read into the user's session.
 */
public class CacheRefresher {

	/** What {@link #getPoolId} answers for a level where no pool is kept. */
	public static final int NO_POOL = -999;

	private final Map<Integer, Integer> poolIds = new HashMap<>();

	public CacheRefresher(final Connection conn, final String userId) {
		try (PreparedStatement ps = conn.prepareStatement("SELECT pool_level, pool_id FROM user_pool_path WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Read once, in the constructor. A level listed twice keeps the last row read.
					poolIds.put(rs.getInt(1), rs.getInt(2));
				}
			}
		} catch (SQLException e) {
			// Wrapped unchecked, so a failed read yields no object at all.
			throw new IllegalStateException(e);
		}
	}

	/** The pool kept at the level, or {@link #NO_POOL}. */
	public int getPoolId(final int level) {
		final Integer id = poolIds.get(level);
		// Unboxed only after the null check; a level with no row gives -999.
		return id == null ? NO_POOL : id;
	}
}
