/*
 * Maps one result-set row to a ReportRow by reading nine columns by position, turning column 4
 * into a Module through its label and columns 8 and 9 into a timestamp range.
 */
package com.lorlator.report.model;

import com.lorlator.appl.allocation.Module;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.util.Range;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class ReportRowMapper implements RowMapper<ReportRow> {
		
	@Override
	public ReportRow mapRow(ResultSet rs) throws SQLException {
		String vocabulary = ResultSetReader.getString(rs, 1);
		String code = ResultSetReader.getString(rs, 2);
		String name = ResultSetReader.getString(rs, 3);
		Module module = Module.fromLabel(ResultSetReader.getString(rs, 4));
		String path = ResultSetReader.getString(rs, 5);
		String context = ResultSetReader.getString(rs, 6);
		String period = ResultSetReader.getString(rs, 7);
		// A missing timestamp falls back to null, so the range may hold null at either end or
		// both.
		Timestamp start = ResultSetReader.getTimestamp(rs, 8, (Timestamp) null);
		Timestamp end = ResultSetReader.getTimestamp(rs, 9, (Timestamp) null);
		Range<Timestamp> content = new Range<Timestamp>(start, end);
		// The constructor order differs from the column order: module comes before name and path
		// comes last.
		return new ReportRow(vocabulary, code, module, name, context, period, content, path);
	}
	
}
