package com.lorlator.view.section;

import com.lorlator.view.component.table.TableColumn;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The name column of a table section: headed by the message "name", each cell the row's name, escaped.
 */
public class NameColumn extends TableColumn<Row> {

	private final ResourceBundle resources;

	/** The column on another page that renders the same rows (the report sections). */
	public NameColumn(final com.lorlator.view.BasePage page, final ResourceBundle resources) {
		this.resources = resources;
	}

	NameColumn(final TableSection section, final ResourceBundle resources) {
		this.resources = resources;
	}

	@Override
	protected String getHeader() {
		// The header text is the bundle's "name" message; getString throws
		// MissingResourceException when the bundle has no such key.
		return resources.getString("name");
	}

	@Override
	protected String getCellValue(final Row row) {
		// The name is escaped so that <, > or & in it show as text; escapeHtml4 returns null for a
		// null name.
		return StringEscapeUtils.escapeHtml4(row.getName());
	}
}
