package com.lorlator.appl.assessment;

import java.sql.Connection;

/**
 * Loads the id order sets (question bundles) of assessments.
 */
public final class BundleLoader {

	/**
	 * One instance shared by all callers; the DAO has no fields, and the connection comes with
	 * each call.
	 */
	public static final IdOrderSetDao idOrderSetDao = new IdOrderSetDao();

	private BundleLoader() {
	}

	public static IdOrderSet load(Connection con, String name, int version) {
		return idOrderSetDao.load(con, name, version);
	}
}
