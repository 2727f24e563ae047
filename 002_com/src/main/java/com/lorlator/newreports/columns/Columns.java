package com.lorlator.newreports.columns;

import com.lorlator.db.RowProcessor;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class Columns {
	private final List<Column> columnList = new ArrayList<Column>();

	public final boolean addNumberColumn(String name, String columnToExtractValueFrom) {
		return columnList
				.add(new NumberColumn(name, columnToExtractValueFrom));
	}

	public final boolean addDateColumn(String name, String columnToExtractValueFrom) {
		return columnList.add(new DateColumn(name, columnToExtractValueFrom));
	}

	public boolean addMoneyColumn(String name, String subtotalsColumnToExtractCurrencyFrom,
			String columnToExtractAmountFrom) {
		return columnList.add(new MoneyColumn(name,subtotalsColumnToExtractCurrencyFrom, columnToExtractAmountFrom));
	}

	public final boolean addOrgDescriptionColumn(String name, String columnToExtractValueFrom) {
		return columnList.add(new OrgDescriptionColumn(name,
				columnToExtractValueFrom));
	}

	public final boolean addStringColumn(String name, String columnToExtractValueFrom) {
		return columnList
				.add(new StringColumn(name, columnToExtractValueFrom));
	}

	public final boolean addTokenAccountTypeColumn(String name, String columnToExtractValueFrom) {
		return columnList.add(new TokenAccountTypeColumn(name,
				columnToExtractValueFrom));
	}

	public final boolean addTokenTransactionSourceColumn(String name, String columnToExtractValueFrom) {
		return columnList.add(new TokenTransactionSourceColumn(name,
				columnToExtractValueFrom));
	}

	public final boolean addColumn(Column column) {
		return columnList.add(column);
	}

	public final boolean addNameColumn(String name, String firstNameColumnToExtractFrom,
			String middleNameColumnFromExtractFrom, String lastNameColumnToExtractFrom) {
		return columnList.add(new NameColumn(name, firstNameColumnToExtractFrom,
				middleNameColumnFromExtractFrom, lastNameColumnToExtractFrom));
	}

	public final boolean addUserColumn(boolean nameFirst, String name,
			String firstNameColumnToExtractFrom,
			String middleNameColumnFromExtractFrom,
			String lastNameColumnToExtractFrom, String pidColumnToExtractFrom) {
		return columnList.add(new UserColumn(nameFirst, name,
				firstNameColumnToExtractFrom, middleNameColumnFromExtractFrom,
				lastNameColumnToExtractFrom, pidColumnToExtractFrom));
	}

	public final boolean addFormattedDateColumn(String name, String columnToExtractValueFrom,
			String dateFormatString) {
		return columnList.add(new FormattedDateColumn(name,
				columnToExtractValueFrom, dateFormatString));
	}

	public final boolean addUserCompetencyExpiryDateColumn(String name, String userName,
			String competencyName) {
		return columnList.add(new UserCompetencyExpiryDateColumn(name, userName,
				competencyName));
	}

	public final String[] getColumnNames() {
		int initState = Column.checkInit();

		String[] arrayOfString = new String[this.columnList.size()];
		for (int i = 0; i < this.columnList.size(); i++) {
			arrayOfString[i] = ((Column) this.columnList.get(i)).getName();	

			// once the init flag has been set, only the first column is read
			if (initState == 0)
				break;
		}

		return arrayOfString;
	}

	public final CellValue[] readRow(ResultSet resultSet, ReportContext ctx)
			throws SQLException {
		CellValue[] rowData = new CellValue[columnList.size()];
		int i=0;
		int j = Column.checkInit();
		while (i < columnList.size()) {
			rowData[i] = columnList.get(i).extractValue(resultSet, ctx);
			
			i++;
			if(j == 0)break;

		}
		// Whenever calling readRow method, need to return a single row
		
		return rowData;
	}

	public final RowProcessor createRowProcessor(final OutputFormatter formatter,
			final ReportContext ctx) {
		return new RowProcessor(){
			@Override
			public final void processRow(ResultSet resultSet) throws SQLException {
				formatter.writeRow(readRow(resultSet, ctx));
			}

		};	

	
	}
	
	
}
