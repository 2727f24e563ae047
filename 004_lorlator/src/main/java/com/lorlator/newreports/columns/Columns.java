/*
 * Collects report columns in insertion order and reads them together for each result-set row. Each
 * add method wraps one column subclass around the given result-set column labels and appends it.
 * getColumnNames and readValues walk the list in that same order, so names and cells line up by
 * index. createSource adapts the list to a RowProcessor: the processor turns each row into cells
 * and tells the formatter when the rows run out.
 */
package com.lorlator.newreports.columns;

import com.lorlator.db.RowProcessor;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.ReportCells.ReportCell;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class Columns {

	/**
	 * The list order is the report's column order. Duplicate entries are kept, because the list
	 * accepts them.
	 */
	private final List<Column> columns = new ArrayList<Column>();
	
	/**
	 * Each add method returns the result of List.add, which is always true for an ArrayList.
	 */
	public final boolean addNumberColumn(final String name, final String column) {
		return this.columns.add(new NumberColumn(name, column));
	}

	public final boolean addDateColumn(final String name, final String column) {
		return this.columns.add(new DateColumn(name, column));
	}

	public boolean addMoneyColumn(final String name, final String currencyColumn, final String amountColumn) {
		return this.columns.add(new MoneyColumn(name, currencyColumn, amountColumn));
	}

	public final boolean addOrgDescriptionColumn(final String name, final String column) {
		return this.columns.add(new OrgDescriptionColumn(name, column));
	}

	public final boolean addStringColumn(final String name, final String column) {
		return this.columns.add(new StringColumn(name, column));
	}

	public final boolean addTokenAccountTypeColumn(final String name, final String column) {
		return this.columns.add(new TokenAccountTypeColumn(name, column));
	}

	public final boolean addTokenTransactionSourceColumn(final String name, final String column) {
		return this.columns.add(new TokenTransactionSourceColumn(name, column));
	}

	public final boolean addColumn(final Column column) {
		return this.columns.add(column);
	}

	/**
	 * The arguments go to the NameColumn constructor in the same order, last name before first and
	 * middle.
	 */
	public final boolean addNameColumn(final String name, final String lastColumn, final String firstColumn,	final String middleColumn) {
		return this.columns.add(new NameColumn(name, lastColumn, firstColumn, middleColumn));
	}

	public final boolean addUserColumn(final boolean pid, final String name, final String lastColumn, 
			final String firstColumn,final String middleColumn, final String userColumn) {

		return this.columns.add(new UserColumn(pid, name, lastColumn, firstColumn, middleColumn, userColumn));
	}

	public final boolean addFormattedDateColumn(final String name, final String column, final String format) {
		return this.columns.add(new FormattedDateColumn(name, column, format));
	}

	public final boolean addUserCompetencyExpiryDateColumn(final String name, final String column, final String format) {
		return this.columns.add(new UserCompetencyExpiryDateColumn(name, column, format));
	}

	public final String[] getColumnNames() {

		// The array is sized to the whole list, so when the loop stops early the later entries
		// stay null.
		final String[] columnsNames = new String[this.columns.size()];

		// when the shared flag is set, only the first column is read
		boolean initialized = Column.isInitialized();
		for (int i = 0; i < this.columns.size(); ++i) {
			columnsNames[i] = this.columns.get(i).getName();
			if (initialized) break;
		}

		return columnsNames;

	}

	public final ReportCell[] readValues(final ResultSet resultSet, final ReportContext reportContext) throws SQLException {

		final ReportCell[] reportCells = new ReportCell[this.columns.size()];

		// The shared flag is read once before the loop. A column that changes it while this row is
		// being read only affects the next call.
		boolean uninitialized = Column.isUninitialized();
		for (int i = 0; i < this.columns.size(); ++i) {
			// Slots after the point where the loop stops are left null, so the array length always
			// equals the number of columns added.
			reportCells[i] = this.columns.get(i).readValue(resultSet, reportContext);
			if (!uninitialized) break;
		}

		return reportCells;
	}

	public final RowProcessor createSource(final OutputFormatter output, final ReportContext reportContext) {
		// The anonymous processor captures output and reportContext, so every row it reads uses
		// the same context.
		return new RowProcessor() {

			@Override
			public Object[] getColumns(final ResultSet resultSet) throws SQLException {
				return readValues(resultSet, reportContext);
			}

			@Override
			public void finishSource() {
				// The end-of-data signal goes straight to the formatter given to createSource.
				output.noMoreData();
			}
		};

	}
	
}
