package com.lorlator.appl.catalog.access;

import com.lorlator.core.ContextManager;
import com.lorlator.db.RowMapper;
import com.lorlator.session.user.UserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns a row of a policy's entry list (the entry code, then the columns PatchStep reads) into
 * the entry, its names resolved.
 */
class CatalogEntryListReader implements RowMapper<CatalogEntry> {

	private final ContextManager service;
	private final UserContext localization;
	private final Connection connection;

	CatalogEntryListReader(ContextManager service, UserContext localization, Connection connection) {
		this.service = service;
		this.localization = localization;
		this.connection = connection;
	}

	@Override
	public CatalogEntry mapRow(ResultSet rs) throws SQLException {
		// Column 1 holds the entry's code, and PatchStep.fill reads its columns from 2 onward.
		CatalogEntry entry = PatchStep.fill(new CatalogEntry(service, rs.getString(1), localization), rs, 2);
		// Names are resolved for each row through the reader's connection, which must stay open
		// while rows are mapped.
		entry.resolveNames(connection);
		return entry;
	}
}
