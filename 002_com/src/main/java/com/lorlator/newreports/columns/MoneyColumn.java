package com.lorlator.newreports.columns;

import com.lorlator.appl.currency.DynamicAttributeMapper;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.BillingCalendar;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

class MoneyColumn extends Column {
	private final String currencyColumn;
	private final String amountColumn;

	public MoneyColumn(String name, String currencyColumn, String amountColumn) {
		super(name);
		this.currencyColumn = currencyColumn;
		this.amountColumn = amountColumn;
	}

	@Override
	public final CellValue extractValue(ResultSet rs, ReportContext ctx)
			throws SQLException {
		DynamicAttributeMapper mapper = new DynamicAttributeMapper(rs.getString(currencyColumn));
		double amount = rs.getDouble(amountColumn);
		int initFlag = Column.getInitFlag();

		CellValue cellValue = CellFactory.createCell(new BillingCalendar(amount, mapper).format(ctx.getLocale()));
		if (initFlag != 0) {
			ViewContext.setArguments(new String[5]);
		}
		return cellValue;
	}
}
