/*
 * Copies one result row into a CatalogEntry by fixed column position. processRow reads from column
 * 1, for a row that holds only the entry's fields. Readers whose first column is the entry code
 * (CatalogEntryReader, CatalogEntryListReader) call fill with 2 instead.
 */
package com.lorlator.appl.catalog.access;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Fills a catalog entry from its row: the columns CatalogEntry.sqlSave writes before the
 * signature fields, in that order.
 */
class PatchStep implements RowProcessor {

	private final CatalogEntry entry;

	PatchStep(CatalogEntry entry) {
		this.entry = entry;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		fill(entry, rs, 1);
	}

	/** Fills the entry from the row's columns, starting at the given one. */
	static CatalogEntry fill(CatalogEntry entry, ResultSet rs, int first) throws SQLException {
		// Each read advances i by one, so the seventeen fields take columns first to first+16.
		// With first set to 2, the last field, the summary text, comes from column 18.
		int i = first;
		CatalogEntry.assignLabel(entry, rs.getString(i++));
		CatalogEntry.assignDescription(entry, rs.getString(i++));
		CatalogEntry.assignSummary(entry, rs.getString(i++));
		// getInt returns 0 for an SQL NULL, so a missing sort order, limit, depth or count is
		// stored as 0.
		CatalogEntry.assignSortOrder(entry, rs.getInt(i++));
		CatalogEntry.assignTitle(entry, rs.getString(i++));
		CatalogEntry.assignLimit(entry, rs.getInt(i++));
		CatalogEntry.assignNotes(entry, rs.getString(i++));
		CatalogEntry.assignDepth(entry, rs.getInt(i++));
		CatalogEntry.assignAlias(entry, rs.getString(i++));
		CatalogEntry.assignActive(entry, ResultSetReader.getBoolean(rs, i++));
		CatalogEntry.assignReferenceId(entry, rs.getString(i++));
		CatalogEntry.assignOwnerId(entry, rs.getString(i++));
		CatalogEntry.assignCount(entry, rs.getInt(i++));
		CatalogEntry.assignFlagA(entry, ResultSetReader.getBoolean(rs, i++));
		CatalogEntry.assignFlagB(entry, ResultSetReader.getBoolean(rs, i++));
		CatalogEntry.assignFlagC(entry, ResultSetReader.getBoolean(rs, i++));
		CatalogEntry.assignSummaryText(entry, rs.getString(i++));
		return entry;
	}
}
