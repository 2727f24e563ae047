/*
 * Collects query rows into a caller-supplied multimap, grouped by an integer key. Each processRow
 * call builds a PdfRow from the first six columns by position and files it under the value of a
 * labelled column, so the caller reads the filled map once the query has run.
 */
package com.lorlator.dao.appl.signoff;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.ar.assessment.PdfRow;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class GroupedRowProcessor implements RowProcessor {

	/**
	 * Held by reference, so rows added here show up in the caller's map.
	 */
	final ListMultimap<Integer, PdfRow> itemsByGroup;

	private final static String groupColumn;

	// the column label is stored masked and unmasked once on class load
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 200;
					break;
				case 1:
					mask = 62;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 245;
					break;
			}
			chars[index] = (char) (chars[index] ^ (16 ^ mask));
			index++;
		} while (index < chars.length);
		groupColumn = new String(chars).intern();
	}

	GroupedRowProcessor(ListMultimap<Integer, PdfRow> itemsByGroup) {
		this.itemsByGroup = itemsByGroup;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		PdfRow row = new PdfRow(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getFloat(4), rs.getFloat(5), rs.getInt(6));
		// A ListMultimap keeps every value for a key in insertion order, so rows of one group stay
		// in result-set order and none replaces another.
		itemsByGroup.put(rs.getInt(groupColumn), row);
	}
}
