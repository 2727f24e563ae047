/*
 * Fills the given map from rows of id and flag.
 */
package com.lorlator.core.indexing;

import com.lorlator.hierarchy.RowCallback;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Puts each row's id and flag into the map.
 */
class MapCallback implements RowCallback {

	private final Map<String, Boolean> map;

	MapCallback(RecordLoader loader, Map<String, Boolean> map) {
		this.map = map;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// For a repeated id, the last row wins. A SQL NULL flag is read as false.
		map.put(rs.getString(1), rs.getBoolean(2));
	}
}
