/*
 * Base type for one report column: it keeps the display name that getName returns, and each
 * subclass turns the current result-set row into a ReportCell through readValue.
 */
package com.lorlator.newreports.columns;

import com.lorlator.newreports.ReportContext;
import com.lorlator.util.ReportCells.ReportCell;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class Column {

	protected final String name;
	
	/**
	 * This flag is static, so one value is shared by every Column and every Columns list. Columns
	 * reads it to decide how many columns to process, and NameColumn may flip it while rows are
	 * being read.
	 */
	private static boolean initialized;

	static {
		if (Column.isInitialized()) Column.setInitialized(true);
	}
	
	public Column(final String name) {
		this.name =name;
	}
	
	public final String getName() {
		return this.name;
	}
	
	protected abstract ReportCell readValue(final ResultSet resultSet, final ReportContext reportContext) throws SQLException;

	public static void setInitialized(final boolean initialized) {
		Column.initialized = initialized;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isUninitialized() {
		return (!isInitialized());
	}

}
