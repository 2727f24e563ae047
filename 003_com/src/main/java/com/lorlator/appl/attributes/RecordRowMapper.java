/*
 * Turns one row into a CatalogEntry from the trimmed name in column 1 and the scope and category
 * ids in columns 2 and 3; unlike GroupingRowLoader it reads no timestamp, code or tag column.
 */
package com.lorlator.appl.attributes;

import com.lorlator.appl.attributes.scope.AttributeType;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class RecordRowMapper implements RowMapper<CatalogEntry> {
	
	@Override
	public CatalogEntry mapRow(final ResultSet resultSet) throws SQLException {
        final String name = resultSet.getString(1).trim();
        final AttributeType scope = SegmentStrategyFactory.fromId(resultSet.getInt(2));
        final AttributeCategory segmentType = AttributeCategory.fromId(resultSet.getInt(3));
        return new CatalogEntry(name, scope, segmentType);
    }
}
