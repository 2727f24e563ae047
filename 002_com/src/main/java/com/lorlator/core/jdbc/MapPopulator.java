/*
 * Row callback used by a NameRecordTask query, which writes each row into state the task owns
 * rather than returning a value.
 */
package com.lorlator.core.jdbc;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

class MapPopulator implements RowProcessor {
	final NameRecordTask owner;

	MapPopulator(NameRecordTask o) {
		owner = o;
	}

	// Puts column 2 -> column 3 into the entry map registered under column 1.

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String key = rs.getString(1);
		String ent = rs.getString(2);
		String val = rs.getString(3);
		// A repeated column 2 value overwrites the earlier one.
		NameRecordTask.entryMaps(owner).get(key).entries.put(ent, val);
	}

}
