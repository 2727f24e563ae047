package com.lorlator.appl.catalog.access;

import com.lorlator.core.ContextManager;
import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.session.user.UserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the one catalog entry a query finds (the entry code, then the columns PatchStep reads),
 * its names resolved; null where the query finds none.
 */
class CatalogEntryReader implements ResultSetExtractor<CatalogEntry> {

	private final UserContext localization;
	private final Connection connection;

	CatalogEntryReader(UserContext localization, Connection connection) {
		this.localization = localization;
		this.connection = connection;
	}

	@Override
	public CatalogEntry extractData(ResultSet rs) throws SQLException {
		// Only the first row is read; a query that finds no row yields null rather than an empty
		// entry.
		if (!rs.next()) {
			return null;
		}
		// Column 1 holds the entry code, so PatchStep starts at column 2; the query's select list
		// must follow this order.
		CatalogEntry entry = PatchStep.fill(new CatalogEntry(ContextManager.current(), rs.getString(1), localization), rs, 2);
		entry.resolveNames(connection);
		return entry;
	}
}
