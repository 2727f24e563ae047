package com.lorlator.custom.schedule;

import com.lorlator.custom.tcc.usage.Record;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of the weekly import's second queries (url, title, isbn) as a record of its stage, week and year.
 */
class SecondaryConfigRecordRowProvider implements RowMapper<Record>
{
  /**
   * The stage, week and year are fixed per mapper and copied onto every record it maps.
   */
  final int recordType;
  final int week;
  final int year;

  SecondaryConfigRecordRowProvider(int recordType, int week, int year)
  {
    this.recordType = recordType;
    this.week = week;
    this.year = year;
  }

  @Override
  public Record mapRow(ResultSet resultSet)
    throws SQLException
  {
    Record record = new Record();
    record.setUsageStage(recordType);
    // Columns are read by position: url, title, then isbn. A row with fewer than three columns
    // fails with an SQLException.
    record.setUrl(resultSet.getString(1));
    record.setTitle(resultSet.getString(2));
    record.setIsbn(resultSet.getString(3));
    record.setWeekNo(week);
    record.setYear(year);
    return record;
  }
}
