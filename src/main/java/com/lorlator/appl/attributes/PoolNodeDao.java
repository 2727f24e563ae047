package com.lorlator.appl.attributes;

import com.lorlator.appl.cache.PoolCache;
import com.lorlator.core.SequenceManager;
import com.lorlator.schedule.Frequency;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tree of question pools: a pool (its id, title, parent as version, and whether it is active), whether a
 * pool sits under a parent, and the pools under a parent (-1: the top level); a pool's rotation policy (its settings
 * and entries) is read with it and saved.
 */
public final class PoolNodeDao {

	/**
	 * COALESCE turns a null title into an empty one.
	 */
	private static final String SELECT_POOL = "SELECT pool_id, COALESCE(title, ''), parent_id, status FROM question_pools WHERE pool_id = ?";
	private static final String SELECT_PAIR = "SELECT 1 FROM question_pools WHERE pool_id = ? AND parent_id = ?";
	private static final String SELECT_SETTINGS = "SELECT label, scale_x, scale_y, max_count, period FROM question_pools WHERE pool_id = ?";
	/**
	 * The ORDER BY fixes the order of the entries: by code.
	 */
	private static final String SELECT_ENTRIES = "SELECT code, enrollment_id, item_code FROM question_pool_entries WHERE pool_id = ? ORDER BY code";
	/** The status of a pool that is not active (an active pool's is blank). */
	private static final String INACTIVE = "I";
	/**
	 * Siblings come in title order, with the id breaking ties between equal titles.
	 */
	private static final String SELECT_CHILDREN = "SELECT pool_id FROM question_pools WHERE parent_id = ? ORDER BY title, pool_id";

	/**
	 * Only save needs a connection of its own; the other methods take theirs as an argument.
	 */
	private PoolNodeDao() {
	}

	private Connection connection;

	public PoolNodeDao(final Connection connection) {
		this.connection = connection;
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
				// A null or empty status counts as active. getInt gives 0 where parent_id is null.
				final RotationPolicy pool = new RotationPolicy(rs.getInt(1), rs.getString(2), rs.getInt(3), status == null || status.isEmpty());
				// The settings and entries are read before the pool is returned, so callers always
				// get a complete policy.
				loadSettings(conn, pool);
				return pool;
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
		// Where a cache is given, only the cache is asked. A pool it still holds counts as
		// existing.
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

	/** The code of the pool's entry for the item (by code) of the enrollment, or null where the pool has none. */
	public static String findEntryCode(final Connection conn, final int poolId, final String enrollmentId, final String itemCode)
			throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT code FROM question_pool_entries WHERE pool_id = ? AND enrollment_id = ? AND item_code = ?")) {
			ps.setInt(1, poolId);
			ps.setString(2, enrollmentId);
			ps.setString(3, itemCode);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** The ids of the items the pool's policy assigned. */
	public static List<Integer> getItemIds(final Connection conn, final int poolId) throws SQLException {
		final List<Integer> ids = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT item_id FROM question_pool_policy_items WHERE pool_id = ? ORDER BY item_id")) {
			ps.setInt(1, poolId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		}
		return ids;
	}

	/** The ids of the pool and of all the pools under it, at any depth. */
	public static List<Integer> getChildPoolIds(final Connection conn, final int poolId) {
		final List<Integer> ids = new ArrayList<>();
		ids.add(poolId);
		// ids grows as the loop runs, and the size is read again on each pass. Example: pool 1
		// with children 2 and 3, and 4 under 2, gives [1, 2, 3, 4].
		for (int i = 0; i < ids.size(); i++) {
			ids.addAll(listChildIds(ids.get(i), conn));
		}
		return ids;
	}

	/** Stores the pool's title and settings and replaces its entries; the cache, where there is one, forgets the pool. */
	public void save(final PoolCache cache, final RotationPolicy pool) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"UPDATE question_pools SET title = ?, label = ?, scale_x = ?, scale_y = ?, max_count = ?, period = ?, status = ? WHERE pool_id = ?")) {
			ps.setString(1, pool.getName());
			ps.setString(2, pool.getLabel());
			ps.setFloat(3, pool.getScaleX());
			ps.setFloat(4, pool.getScaleY());
			ps.setInt(5, pool.getMaxCount());
			ps.setString(6, pool.getPeriod() == null ? null : pool.getPeriod().getValue());
			// The status written back matches what loadPool reads: blank for active, INACTIVE
			// otherwise.
			ps.setString(7, pool.isEnabled() ? "" : INACTIVE);
			ps.setInt(8, pool.getId());
			ps.executeUpdate();
		}
		// The entries are replaced, not merged. With no entries in the pool, it ends with none
		// stored.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM question_pool_entries WHERE pool_id = ?")) {
			ps.setInt(1, pool.getId());
			ps.executeUpdate();
		}
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO question_pool_entries (code, pool_id, enrollment_id, item_code) VALUES (?, ?, ?, ?)")) {
			for (PolicyEntry entry : pool.getEntries()) {
				ps.setString(1, entry.getCode());
				ps.setInt(2, pool.getId());
				ps.setString(3, entry.getEnrollmentId());
				ps.setString(4, entry.getItemCode());
				ps.addBatch();
			}
			ps.executeBatch();
		}
		// The cache forgets the pool only after all rows are written, so the next read through it
		// picks up the new rows.
		if (cache != null) {
			cache.forget(pool.getId());
		}
	}

	/** Reads the pool's policy settings and entries into it. */
	private static void loadSettings(final Connection conn, final RotationPolicy pool) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(SELECT_SETTINGS)) {
			ps.setInt(1, pool.getId());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// A null label is read as empty. getFloat and getInt give 0 where their
					// columns are null.
					pool.setLabel(rs.getString(1) == null ? "" : rs.getString(1));
					pool.setScaleX(rs.getFloat(2));
					pool.setScaleY(rs.getFloat(3));
					pool.setMaxCount(rs.getInt(4));
					// A null period leaves the pool's period as it was.
					if (rs.getString(5) != null) {
						pool.setPeriod(Frequency.fromValue(rs.getString(5)));
					}
				}
			}
		}
		final List<PolicyEntry> entries = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(SELECT_ENTRIES)) {
			ps.setInt(1, pool.getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					entries.add(new PolicyEntry(rs.getString(1), pool.getId(), rs.getString(2), rs.getString(3)));
				}
			}
		}
		pool.setEntries(entries);
	}


	/** Replaces the recipients of the pool; each new row takes its id from the code sequence. */
	public static void saveMembers(final Connection conn, final SequenceManager sequences, final int poolId, final List<PoolMember> members)
			throws SQLException {
		// The old recipients go first. An empty list leaves the pool with none.
		try (PreparedStatement ps = conn.prepareStatement("DELETE FROM question_pool_members WHERE pool_id = ?")) {
			ps.setInt(1, poolId);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO question_pool_members (member_id, pool_id, recipient_id) VALUES (?, ?, ?)")) {
			for (PoolMember member : members) {
				// Each row takes a fresh value from the code sequence.
				ps.setString(1, sequences.getCodeSequence().formatValue());
				ps.setInt(2, member.getPoolId());
				ps.setString(3, member.getRecipientId());
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	/** The pools holding entries of the session (enrollment id) of the course (item code). */
	public static List<Integer> findPoolNodeIds(final Connection conn, final String sessionId, final String courseId) {
		final List<Integer> ids = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT DISTINCT pool_id FROM question_pool_entries WHERE enrollment_id = ? AND item_code = ? ORDER BY pool_id")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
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

	/** Removes the pool entries of the session of the course. */
	public static void delete(final Connection conn, final String sessionId, final String courseId) {
		try (PreparedStatement ps = conn.prepareStatement("DELETE FROM question_pool_entries WHERE enrollment_id = ? AND item_code = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
