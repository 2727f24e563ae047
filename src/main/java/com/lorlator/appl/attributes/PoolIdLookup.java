package com.lorlator.appl.attributes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks up the question pools a question is filed in, and a pool's place in the pool tree.
 */
public final class PoolIdLookup {

	private static final String SELECT_POOLS = "SELECT pool_id FROM question_pool_items WHERE question_id = ? ORDER BY pool_id";

	private PoolIdLookup() {
	}

	/** The ids of the pools the question is filed in. */
	public static int[] lookupIds(final Connection conn, final String questionId) {
		final List<Integer> ids = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(SELECT_POOLS)) {
			ps.setString(1, questionId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids.stream().mapToInt(Integer::intValue).toArray();
	}

	/** The ids (as text) of the pool and the pools above it, the top one first. */
	public static List<String> lookupNames(final Connection conn, final int poolId) {
		final List<String> ids = new ArrayList<>();
		RotationPolicy pool = PoolNodeDao.loadPool(conn, poolId);
		while (pool != null && !ids.contains(String.valueOf(pool.getId()))) {
			ids.add(String.valueOf(pool.getId()));
			pool = pool.getVersion() < 0 ? null : PoolNodeDao.loadPool(conn, pool.getVersion());
		}
		Collections.reverse(ids);
		return ids;
	}
}
