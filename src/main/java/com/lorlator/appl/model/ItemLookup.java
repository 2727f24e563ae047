package com.lorlator.appl.model;

import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.appl.data.ReportData;

import java.sql.Connection;

/**
 * The name of a question pool as a report shows it.
 */
public final class ItemLookup {

	private ItemLookup() {
	}

	/** The title of the pool; "" where there is no pool of that id. The report's lookup data holds no pools, so it is read directly. */
	public static String getName(Connection connection, int poolId, ReportData reportData) {
		final RotationPolicy pool = PoolNodeDao.loadPool(connection, poolId);
		// A missing pool yields the empty string rather than null, so the report can show it
		// without a check.
		return pool == null ? "" : pool.getName();
	}
}
