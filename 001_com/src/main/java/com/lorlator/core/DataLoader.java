/*
 * Runs a single lookup with a fixed class-level key on a connection supplied by the caller, and
 * returns the result.
 */
package com.lorlator.core;

import com.lorlator.appl.result.LookupResult;
import com.lorlator.hierarchy.ConnectionTask;

import java.sql.Connection;

class DataLoader implements ConnectionTask<LookupResult> {
	final BundleDao inst;
	private static final String key = "".intern();

	DataLoader(BundleDao inst) {
		this.inst = inst;
	}

	@Override
	public LookupResult perform(Connection con) throws Exception{
		LookupResult result;
		// The caller supplies the connection, and this method leaves it open.
		result = com.lorlator.dao.appl.lookup.LookupDao.find(con, key);
		return result;
	}
}
