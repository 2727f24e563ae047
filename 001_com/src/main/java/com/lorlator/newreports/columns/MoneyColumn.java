/*
 * Formats a money amount for a report cell: the amount column is read as a double, paired with an
 * InvoiceKey built from the currency column, and rendered as text in the report context's locale.
 */
package com.lorlator.newreports.columns;

import com.lorlator.appl.invoice.InvoiceKey;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

class MoneyColumn
  extends Column
{
  private final String currencyField;
  private final String amountField;
  
  public MoneyColumn(String title, String currencyField, String amountField)
  {
    super(title);
    
    this.currencyField = currencyField;
    this.amountField = amountField;
  }
  
  @Override
  public final CellValue readValue(ResultSet rs, ReportContext ctx)
    throws SQLException
  {
    // Captured before the reads; when it is null, the shared ViewContext default is set to this
    // class's constant after the cell is built.
    String col = getDefaultValue();
    // the currency column is read before the amount column
    InvoiceKey currency = new InvoiceKey(rs.getString(this.currencyField));
    CellValue value = CellFactory.create(
      new LocalizedText(rs.getDouble(this.amountField), currency).format(ctx.getLocale()));
    if (col == null) {
      ViewContext.setDefaultValue(DEFAULT_VALUE);
    }
    return value;
  }
  
  private static final String DEFAULT_VALUE = "".intern();
}
