/*
 * Reads a currency code and an amount from two columns and renders them as localized text in the
 * report's locale.
 */
package com.lorlator.newreports.columns;

import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class MoneyColumn extends Column {

    private final String amountColumn;
    private final String currencyColumn;

    /**
     * The currency column comes before the amount column; swapping them would read the code from
     * the amount column.
     */
    public MoneyColumn(String name, String currencyColumn, String amountColumn) {
        super(name);
        this.currencyColumn = currencyColumn;
        this.amountColumn = amountColumn;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        InvoiceKey catalog = new InvoiceKey(row.getString(currencyColumn));
        // getDouble yields 0.0 for a SQL NULL, so a missing amount is shown as zero in the row's
        // currency.
        double amount = row.getDouble(amountColumn);
        LocalizedText value = new LocalizedText(amount, catalog);
        return CellFactory.textCell(value.format(context.getLocale()));
    }
}
