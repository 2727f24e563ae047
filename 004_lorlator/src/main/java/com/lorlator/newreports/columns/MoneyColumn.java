/*
 * Formats a money amount into one report cell using the report's currency format. The amount comes
 * from two result-set columns: one names the currency and one holds the value.
 */
package com.lorlator.newreports.columns;

import com.lorlator.appl.charge.ChargeKey;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.Amount;
import com.lorlator.util.ReportCells.ReportCell;
import com.lorlator.util.ReportCells.CellFactory;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

class MoneyColumn extends Column {

	private final String currencyColumn;
	
	private final String amountColumn;
	
	private static final String lookupKey = "".intern();

	public MoneyColumn(final String name, final String currencyColumn, final String amountColumn) {
		super(name);
		this.currencyColumn = currencyColumn;
		this.amountColumn = amountColumn;
	}

	@Override
	public final ReportCell readValue(final ResultSet resultSet, final ReportContext reportContext) throws SQLException {
		// The flag is read before any value is fetched, so a change made by another column later
		// in the same row does not affect this call.
		boolean unInited = Column.isUninitialized();
		
		final ChargeKey currency = new ChargeKey(resultSet.getString(this.currencyColumn));
		// JDBC getDouble returns 0 for SQL NULL, so a missing amount is formatted as zero in the
		// row's currency.
		final Amount val = new Amount(resultSet.getDouble(this.amountColumn), currency);

		final ReportCell cell = CellFactory.createCell(val.format(reportContext.getCurrencyFormat()));
		// The lookup key is registered with ViewContext only when the flag was set at the start of
		// this call, and only after the cell has been built.
		if(!unInited) ViewContext.register(lookupKey);
		return cell;

	}

}
