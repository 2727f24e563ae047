package com.lorlator.view.section;

import com.lorlator.view.component.table.TableColumn;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The value column of a table section: headed by the message "value", each cell the row's value, escaped.
 */
public class ValueColumn extends TableColumn<Row> {

	private final ResourceBundle resources;

	/** The column on another page that renders the same rows (the report sections). */
	public ValueColumn(final com.lorlator.view.BasePage page, final ResourceBundle resources) {
		this.resources = resources;
	}

	ValueColumn(final TableSection section, final ResourceBundle resources) {
		this.resources = resources;
	}

	@Override
	protected String getHeader() {
		// The header text is the bundle's "value" message; getString throws
		// MissingResourceException when the key is missing.
		return resources.getString("value");
	}

	@Override
	protected String getCellValue(final Row row) {
		// The value is escaped so markup characters show as text; a null value stays null.
		return StringEscapeUtils.escapeHtml4(row.getValue());
	}
}
