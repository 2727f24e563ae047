package com.lorlator.view.section;

import com.lorlator.view.component.table.TableColumn;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The action column of a table section: headed by the message "action", each cell the row's action, escaped.
 */
public class ActionColumn extends TableColumn<Row> {

	private final ResourceBundle resources;

	/** The column on another page that renders the same rows (the report sections). */
	public ActionColumn(final com.lorlator.view.BasePage page, final ResourceBundle resources) {
		this.resources = resources;
	}

	ActionColumn(final TableSection section, final ResourceBundle resources) {
		this.resources = resources;
	}

	@Override
	protected String getHeader() {
		// A missing "action" message throws MissingResourceException, as ResourceBundle does.
		return resources.getString("action");
	}

	@Override
	protected String getCellValue(final Row row) {
		// The action is HTML-escaped before it reaches the table. A null action stays null, as
		// escapeHtml4 returns null for null.
		return StringEscapeUtils.escapeHtml4(row.getAction());
	}
}
