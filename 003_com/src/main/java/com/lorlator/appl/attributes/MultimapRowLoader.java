/*
 * Adds each row's column 2 int under its column 1 string in the caller's multimap, so one key
 * collects values from many rows; names are not trimmed here.
 */
package com.lorlator.appl.attributes;

import com.google.common.collect.Multimap;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class MultimapRowLoader implements RowProcessor {
		final Multimap target;

   MultimapRowLoader(Multimap multiMap) {
        target = multiMap;
   }

   @Override
   public void processRow(ResultSet resultSet) throws SQLException {
       target.put(resultSet.getString(1), resultSet.getInt(2));
   }
}
