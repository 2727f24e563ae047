package com.lorlator.view.section;

import com.lorlator.view.component.table.TableColumn;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The status column of a table section: headed by the message "status", each cell the row's status, escaped.
 */
public class StatusColumn extends TableColumn<Row> {

	private final ResourceBundle resources;

	/** The column on another page that renders the same rows (the report sections). */
	public StatusColumn(final com.lorlator.view.BasePage page, final ResourceBundle resources) {
		this.resources = resources;
	}

	StatusColumn(final TableSection section, final ResourceBundle resources) {
		this.resources = resources;
	}

	@Override
	protected String getHeader() {
		// The header text is the bundle's "status" message; getString throws
		// MissingResourceException when the key is missing.
		return resources.getString("status");
	}

	@Override
	protected String getCellValue(final Row row) {
		// The status is escaped so markup characters show as text; a null status stays null.
		return StringEscapeUtils.escapeHtml4(row.getStatus());
	}
}
