/*
 * Reads one column as a double and wraps it in a number cell.
 */
package com.lorlator.newreports.columns;

import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class NumberColumn extends Column {

    private final String valueColumn;

    public NumberColumn(String name, String valueColumn) {
        super(name);
        this.valueColumn = valueColumn;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        // getDouble returns 0.0 for SQL NULL, so a missing value shows as zero rather than blank.
        return CellFactory.numberCell(row.getDouble(valueColumn));
    }
}
