/*
 * Turns a stored timestamp string into a date cell: TimestampValue parses the column text and,
 * when a timestamp results, it is formatted with the pattern given at construction.
 */
package com.lorlator.newreports.columns;

import com.lorlator.dao.competency.TimestampValue;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

class UserCompetencyExpiryDateColumn
  extends Column
{
  private final String sourceField;
  private final String dateFormat;
  
  public UserCompetencyExpiryDateColumn(String title, String sourceField, String dateFormat)
  {
    super(title);
    this.sourceField = sourceField;
    this.dateFormat = dateFormat;
  }
  
  @Override
  public final CellValue readValue(ResultSet rs, ReportContext ctx)
    throws SQLException
  {
    TimestampValue timestampValue = new TimestampValue(rs.getString(this.sourceField));
    Timestamp ts = timestampValue.toTimestamp();
    String dateString = "";
    // A null timestamp skips formatting and the cell gets the initial string.
    if (ts != null)
    {
      // A new formatter per call means no SimpleDateFormat instance is shared between reads.
      SimpleDateFormat fmt = new SimpleDateFormat(this.dateFormat);
      dateString = fmt.format(ts);
    }
    return CellFactory.create(dateString);
  }
}
