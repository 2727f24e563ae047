/*
 * Reads a timestamp column and turns it into a date cell shown in the time zone of the report's
 * user.
 */
package com.lorlator.newreports.columns;

import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.TimeZone;

class DateColumn extends Column {

    private final String dateColumn;

    public DateColumn(String name, String dateColumn) {
        super(name);
        this.dateColumn = dateColumn;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        // The zone is looked up once per row from the context's user, before the value is read.
        TimeZone timezone = context.getServices().getTimeZoneService().getTimeZone(context.getUser());
        Timestamp timestamp = row.getTimestamp(dateColumn);
        return CellFactory.dateCell(timestamp, timezone);
    }
}
