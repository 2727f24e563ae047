package com.lorlator.newreports.columns;

import com.lorlator.appl.token.TokenTransactionSource;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class TokenTransactionSourceColumn extends Column {
	private final String valueColumn;

	public TokenTransactionSourceColumn(String name,
			String columnToExtractValueFrom) {
		super(name);
		this.valueColumn = columnToExtractValueFrom;
	}

	@Override
	public final CellValue extractValue(ResultSet rs, ReportContext ctx)
			throws SQLException {
		TokenTransactionSource transactionSource = TokenTransactionSource.fromCode(rs.getString(valueColumn));
		return CellFactory.createCell(ctx.getResourceBundle().getString(transactionSource.getLabelKey()));
	}
}
