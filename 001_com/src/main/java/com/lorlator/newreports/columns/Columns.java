/*
 * Collects report columns in insertion order and reads them as a row. Each add method builds one
 * column type and appends it. getTitles and readRow then walk the list in that order, so titles
 * and cells line up by index. toExporter binds readRow to an OutputFormatter, so each row the
 * callback receives becomes one formatted row.
 */
package com.lorlator.newreports.columns;

import com.lorlator.hierarchy.RowCallback;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class Columns {

	private final List<Column> columns = new ArrayList<Column>();

	/**
	 * Each add method returns the result of List.add, which for this ArrayList is always true,
	 * also when the same column object is added twice.
	 */
	public final boolean addNumberColumn(String title, String field) {
		return this.columns.add(new NumberColumn(title, field));
	}

	public final boolean addDateColumn(String title, String field) {
		return this.columns.add(new DateColumn(title, field));
	}

	public boolean addMoneyColumn(String title, String currencyField,
			String amountField) {
		return this.columns.add(new MoneyColumn(title, currencyField,
				amountField));
	}

	public final boolean addOrgDescriptionColumn(String title, String field) {
		return this.columns.add(new OrgDescriptionColumn(title, field));
	}

	public final boolean addStringColumn(String title, String field) {
		return this.columns.add(new StringColumn(title, field));
	}

	public final boolean addTokenAccountTypeColumn(String title, String field) {
		return this.columns.add(new TokenAccountTypeColumn(title, field));
	}

	public final boolean addTokenTransactionSourceColumn(String title,
			String field) {
		return this.columns.add(new TokenTransactionSourceColumn(title, field));
	}

	public final boolean addColumn(Column col) {
		return this.columns.add(col);
	}

	public final boolean addNameColumn(String title, String lastNameField,
			String firstNameField, String middleNameField) {
		return this.columns.add(new NameColumn(title, lastNameField,
				firstNameField, middleNameField));
	}

	public final boolean addUserColumn(boolean populate, String title,
			String tableAlias, String userIdField, String jobTitleField,
			String orgIDField) {
		return this.columns
				.add(new UserColumn(populate, title, tableAlias, userIdField,
						jobTitleField, orgIDField));
	}

	public final boolean addFormattedDateColumn(String title, String field,
			String dateFormat) {
		return this.columns.add(new FormattedDateColumn(title, field, dateFormat));
	}

	public final boolean addUserCompetencyExpiryDateColumn(String title,
			String sourceField, String dateFormat) {
		return this.columns.add(new UserCompetencyExpiryDateColumn(title,
				sourceField, dateFormat));
	}

	/**
	 * The array is sized for every column, so if the default value is null the loop stops after
	 * index 0 and the later slots stay null; with two columns the result is {title0, null}.
	 */
	public final String[] getTitles() {
		String[] titles = new String[this.columns.size()];
		String col = Column.getDefaultValue();

		int i = 0;
		while (i < this.columns.size()) {
			titles[i] = this.columns.get(i).getTitle();
			i++;
			// without a default value only the first column is read
			if (col == null)
				break;

		}

		return titles;
	}

	public final CellValue[] readRow(ResultSet rs, ReportContext ctx)
			throws SQLException {
		CellValue[] row = new CellValue[this.columns.size()];
		// Read once before the loop: NameColumn.readValue may set the default mid-row, but this
		// walk keeps the value it started with.
		String col = Column.getDefaultValue();

		int i = 0;
		while (i < this.columns.size()) {
			row[i] = this.columns.get(i).readValue(rs, ctx);
			i++;
			// without a default value only the first column is read
			if (col == null)
				break;

		}

		return row;
	}

	/**
	 * The callback captures exporter and ctx, so every row passed to onRow is read with the same
	 * context and sent to the same formatter.
	 */
	public final RowCallback toExporter(final OutputFormatter exporter,
			final ReportContext ctx) {
		return new RowCallback() {
			public final void onRow(ResultSet rs) throws SQLException {
				exporter.addRow(Columns.this.readRow(rs, ctx));
			}
		};
	}
}
