package com.lorlator.newreports.columns;

import com.lorlator.appl.token.TokenAccountType;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

class TokenAccountTypeColumn extends Column {
	private final String valueColumn;

	public TokenAccountTypeColumn(String name, String columnToExtractValueFrom) {
		super(name);
		this.valueColumn = columnToExtractValueFrom;
	}

	@Override
	public final CellValue extractValue(ResultSet rs, ReportContext ctx)
			throws SQLException {
		TokenAccountType accountType = TokenAccountType.fromCode(rs.getString(valueColumn));
		String value = accountType.localize(ctx.getLocale());
		return CellFactory.createCell(value);
	}
}
