/*
 * Turns each result row into a SettingRecord and adds it to a shared multimap keyed by attribute
 * id, so records for one attribute accumulate across calls.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.db.RowProcessor;
import com.lorlator.modulecatalog.SettingRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class AvRowCollector implements RowProcessor {
	
	/**
	 * Supplied by the caller and filled in place; a list multimap keeps duplicate ids.
	 */
	final ListMultimap rows;

	AvRowCollector(final ListMultimap v){
		this.rows = v;
	}

	@Override
	public void processRow(final ResultSet resultSet) throws SQLException {
		// Columns are read by position 1 to 5, and a null or non-numeric id throws
		// NumberFormatException.
		int indx = 1;
		final int attributeId = Integer.parseInt(resultSet.getString(indx++));
		final String key = resultSet.getString(indx++);
		final String label = resultSet.getString(indx++);
		final String value = resultSet.getString(indx++);
		final Timestamp createdAt = resultSet.getTimestamp(indx++);
		this.rows.put(attributeId, new SettingRecord(attributeId, key, label, value, createdAt));

	}

}
