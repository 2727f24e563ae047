/*
 * Base for report columns: subclasses turn the current result-set row into one CellValue under a
 * fixed title, and share one static default value.
 */
package com.lorlator.newreports.columns;

import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class Column {
	protected final String title;

	public Column(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return this.title;
	}

	protected abstract CellValue readValue(ResultSet rs, ReportContext ctx)
			throws SQLException;

	private static String defaultValue;
	static {
		// Runs once at class load, before any caller can set the default.
		if (Column.getDefaultValue() == null) {

			Column.setDefaultValue("");
		}
	}

	public static void setDefaultValue(String defaultValue) {
		Column.defaultValue = defaultValue;
	}

	public static String getDefaultValue() {
		return Column.defaultValue;
	}

}
