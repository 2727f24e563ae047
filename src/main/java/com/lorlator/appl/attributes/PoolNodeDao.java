package com.lorlator.appl.attributes;

import com.lorlator.appl.cache.PoolCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tree of question pools: a pool (its id, title, parent as version, and whether it is active), whether a
 * pool sits under a parent, and the pools under a parent (-1: the top level).
 */
public final class PoolNodeDao {

	private static final String SELECT_POOL = "SELECT pool_id, COALESCE(title, ''), parent_id, status FROM question_pools WHERE pool_id = ?";
	private static final String SELECT_PAIR = "SELECT 1 FROM question_pools WHERE pool_id = ? AND parent_id = ?";
	private static final String SELECT_CHILDREN = "SELECT pool_id FROM question_pools WHERE parent_id = ? ORDER BY title, pool_id";

	private PoolNodeDao() {
	}

	/** The pool, or null where there is none of that id. */
	public static RotationPolicy loadPool(final Connection conn, final int id) {
		try (PreparedStatement ps = conn.prepareStatement(SELECT_POOL)) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				final String status = rs.getString(4);
				return new RotationPolicy(rs.getInt(1), rs.getString(2), rs.getInt(3), status == null || status.isEmpty());
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the pool id sits directly under the pool parentId. */
	public static boolean checkPair(final Connection conn, final int id, final int parentId) {
		try (PreparedStatement ps = conn.prepareStatement(SELECT_PAIR)) {
			ps.setInt(1, id);
			ps.setInt(2, parentId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether there is a pool of that id (read through the cache where there is one). */
	public static boolean exists(final Connection conn, final int id, final PoolCache cache) {
		return (cache == null ? loadPool(conn, id) : cache.getPool(conn, id)) != null;
	}

	/** The ids of the pools directly under the parent. */
	public static List<Integer> listChildIds(final int parentId, final Connection conn) {
		final List<Integer> ids = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(SELECT_CHILDREN)) {
			ps.setInt(1, parentId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}
}
