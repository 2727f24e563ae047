/*
 * Reads a code column, maps it to a PartyType and shows that type's text for the report's locale.
 */
package com.lorlator.newreports.columns;

import com.lorlator.appl.receivable.PartyType;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class TokenAccountTypeColumn extends Column {

    private final String codeColumn;

    public TokenAccountTypeColumn(String name, String codeColumn) {
        super(name);
        this.codeColumn = codeColumn;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        String code = row.getString(codeColumn);
        // The code string is passed to fromCode exactly as read; the localized text comes from the
        // type itself, not from the context's resources.
        PartyType transactionType = PartyType.fromCode(code);
        return CellFactory.textCell(transactionType.localize(context.getLocale()));
    }
}
