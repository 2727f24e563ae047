/*
 * Puts each row's column 1 int as key and column 2 int as value into the caller's map; a repeated
 * key keeps the last row's value.
 */
package com.lorlator.appl.attributes;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

final class MapRowLoader implements RowProcessor {
		final Map target;

	 MapRowLoader(Map map) {
        target = map;
	 }

	 @Override
	 public void processRow(ResultSet resultSet) throws SQLException {
      target.put(resultSet.getInt(1), resultSet.getInt(2));
	 }
}
