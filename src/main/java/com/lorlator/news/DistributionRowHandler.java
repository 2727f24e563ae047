package com.lorlator.news;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Appends the first column of each row to a list, each value followed by a comma.
 */
final class DistributionRowHandler implements RowProcessor {

	private final StringBuilder values;

	DistributionRowHandler(StringBuilder values) {
		this.values = values;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// Every value is followed by a comma, the last one included; a null value appends "null".
		values.append(rs.getString(1)).append(',');
	}
}
