/*
 * Reads a code column, maps it to an AssignmentType and shows the text that the report context's
 * resources hold under that type's resource key.
 */
package com.lorlator.newreports.columns;

import com.lorlator.appl.receivable.AssignmentType;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class TokenTransactionSourceColumn extends Column {

    private final String codeColumn;

    public TokenTransactionSourceColumn(String name, String codeColumn) {
        super(name);
        this.codeColumn = codeColumn;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        String code = row.getString(codeColumn);
        AssignmentType type = AssignmentType.fromCode(code);
        // The type supplies only a key, and the wording comes from context.getResources(), so it
        // follows whatever resources the context carries.
        String field = type.getResourceKey();
        String description = context.getResources().getString(field);
        return CellFactory.textCell(description);
    }
}
