/*
 * Base type for one report column: a fixed display name plus a per-row read that turns the current
 * result-set row into a cell.
 */
package com.lorlator.newreports.columns;

import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class Column {

    protected final String name;

    public Column(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    protected abstract CellValue readValue(ResultSet row, ReportContext context) throws SQLException;
}
