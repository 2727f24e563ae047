package com.lorlator.appl.cache;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.RotationPolicy;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The question pools read so far, by id, kept for the application.
 */
public class PoolCache {

	public static final PoolCache SHARED = new PoolCache();

	private final Map<Integer, RotationPolicy> pools = new ConcurrentHashMap<>();

	/** The pool (read on first use), or null where there is none of that id. */
	public RotationPolicy getPool(final Connection conn, final int id) {
		// A pool that is not found is not remembered, so it is looked up again on each call. Two
		// threads may both load the same pool; the later put wins.
		RotationPolicy pool = pools.get(id);
		if (pool == null) {
			pool = PoolNodeDao.loadPool(conn, id);
			if (pool != null) {
				pools.put(id, pool);
			}
		}
		return pool;
	}

	/** The title of the pool of that id (given as text), or null where there is none. */
	public String getTitle(final Connection conn, final String id) {
		// Integer.parseInt throws NumberFormatException on null or on text that is not a whole
		// number.
		final RotationPolicy pool = getPool(conn, Integer.parseInt(id));
		return pool == null ? null : pool.getName();
	}

	/** The enrollment (learning module) of that id, or null where there is none. */
	public Enrollment getEnrollment(final Connection conn, final String id) {
		// Enrollments are not kept in this cache.
		return Enrollment.load(conn, id);
	}

	/** Drops the pool of that id, so that it is read again on next use. */
	public void forget(final int id) {
		pools.remove(id);
	}
}
