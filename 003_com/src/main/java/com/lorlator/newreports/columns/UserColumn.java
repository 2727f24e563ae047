/*
 * Reads a first name, a last name and a count from the row, and shows either the first name alone
 * or both names joined by a separator.
 */
package com.lorlator.newreports.columns;

import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class UserColumn extends Column {

    private final String firstNameColumn;
    private final String lastNameColumn;
    private final boolean combineNames;
    private final String countColumn;
    private final String separator;

    public UserColumn(boolean combineNames, String name, String firstNameColumn, String lastNameColumn, String countColumn, String separator) {
        super(name);
        this.combineNames = combineNames;
        this.firstNameColumn = firstNameColumn;
        this.lastNameColumn = lastNameColumn;
        this.countColumn = countColumn;
        this.separator = separator;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        String firstName = row.getString(firstNameColumn);
        String lastName = row.getString(lastNameColumn);
        int count = row.getInt(countColumn);
        // Both names appear only when combining is on and the count exceeds one; for example first
        // "A", last "B", separator " / " and count 2 give "A / B", while count 1, or a NULL count
        // that getInt reads as 0, gives "A".
        if (combineNames && count > 1) {
            return CellFactory.textCell(firstName + separator + lastName);
        } else {
            return CellFactory.textCell(firstName);
        }
    }
}
