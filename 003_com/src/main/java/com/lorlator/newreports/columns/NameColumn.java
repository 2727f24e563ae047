/*
 * Reads first, middle and last name columns into a UserName and renders it as text through the
 * report context's name formatter.
 */
package com.lorlator.newreports.columns;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class NameColumn extends Column {

    private final String firstNameColumn;
    private final String middleNameColumn;
    private final String lastNameColumn;

    public NameColumn(String name, String firstNameColumn, String middleNameColumn, String lastNameColumn) {
        super(name);
        this.middleNameColumn = middleNameColumn;
        this.lastNameColumn = lastNameColumn;
        this.firstNameColumn = firstNameColumn;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        // Arguments go in first, middle, last order, matching the constructor's parameters even
        // though the fields are assigned in a different order; the formatter's formatNameAndPid
        // call decides the final text.
        UserName userName = new UserName(
                row.getString(firstNameColumn),
                row.getString(middleNameColumn),
                row.getString(lastNameColumn));
        return CellFactory.textCell(context.getNameFormatter().formatNameAndPid(userName));
    }
}
