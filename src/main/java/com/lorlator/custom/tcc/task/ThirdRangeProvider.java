package com.lorlator.custom.tcc.task;

import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.custom.tcc.usage.Record;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps a row of the weekly statistics' third queries (url, title, isbn; the isbn also as the location and
 * category the weekly tasks read) to a record of the given stage,
 * week and year.
 */
public class ThirdRangeProvider implements RowMapper<Record> {

	final AbstractTask owner;
	final int stage;
	final ContextManager context;
	final int week;
	final int year;

	public ThirdRangeProvider(AbstractTask owner, int stage, ContextManager context, int week, int year) {
		this.owner = owner;
		this.stage = stage;
		this.context = context;
		this.week = week;
		this.year = year;
	}

	@Override
	public Record mapRow(ResultSet rs) throws SQLException {
		Record record = new Record();
		record.setUsageStage(stage);
		record.setUrl(rs.getString(1));
		record.setTitle(rs.getString(2));
		// Column 3 is copied to isbn, location and category, so all three always hold the same
		// value, and a SQL NULL leaves all three null.
		record.setIsbn(rs.getString(3));
		record.setLocation(rs.getString(3));
		record.setCategory(rs.getString(3));
		record.setWeekNo(week);
		record.setYear(year);
		return record;
	}
}
