/*
 * Reads a text column and shows it as a text cell, with SQL NULL shown as an empty string.
 */
package com.lorlator.newreports.columns;

import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class OrgDescriptionColumn extends Column {

    final String descriptionColumn;

    public OrgDescriptionColumn(String name, String descriptionColumn) {
        super(name);
        this.descriptionColumn = descriptionColumn;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        String description = row.getString(descriptionColumn);
        // wasNull reports on the getString just above, so it must stay directly after that read.
        if (row.wasNull()) {
            description = "";
        }
        return CellFactory.textCell(description);
    }
}
