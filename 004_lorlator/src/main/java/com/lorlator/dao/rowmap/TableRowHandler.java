/*
 * Adds each result row to a shared Guava ImmutableTable builder, using the row's course key as the
 * row key and its section key as the column key.
 */
package com.lorlator.dao.rowmap;

import com.google.common.collect.ImmutableTable;
import com.lorlator.db.RowProcessor;
import com.lorlator.data.ResultRow;

import java.sql.ResultSet;
import java.sql.SQLException;

class TableRowHandler implements RowProcessor {
	final ImmutableTable.Builder builder;
	final QueryContext context;

	TableRowHandler(QueryContext ctx, ImmutableTable.Builder builder) {
		this.context = ctx;
		this.builder = builder;
	}
	
	@Override
	public void processRow(ResultSet rs) throws SQLException {
		final ResultRow rowData = ResultRow.from(rs);
		// Two rows with the same course and section keys make the builder's later build() call
		// fail.
		this.builder.put(rowData.getCourseKey(), rowData.getSectionKey(), rowData);
	}
}
