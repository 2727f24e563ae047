/*
 * Loads a widget page template in two queries: first the template's own record, then one flattened
 * join of its rows, columns and widgets sorted by row, column and widget index. The sorted records
 * are folded back into a tree by keeping the current row and column and starting a new one
 * whenever the id in the record changes. SQL errors propagate to the caller as SQLException.
 */
package com.lorlator.dao.page;

import com.lorlator.appl.an.TemplateWidget;
import com.lorlator.appl.an.WidgetPageTemplate;
import com.lorlator.appl.an.WidgetPageTemplateColumn;
import com.lorlator.appl.an.WidgetPageTemplateRow;
import com.lorlator.appl.permission.PermittedObjectPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The widget page templates with their rows, the rows' columns and the widgets placed in them.
 */
public class WidgetPageTemplateDao {

	private final Connection connection;

	public WidgetPageTemplateDao(final Connection connection) {
		this.connection = connection;
	}

	/** The template of the given id with its rows, columns and widgets; null where there is none. */
	public WidgetPageTemplate find(final PermittedObjectPool pool, final String templateId) throws SQLException {
		// No query is run for a null or empty id.
		if (templateId == null || templateId.isEmpty()) {
			return null;
		}
		final WidgetPageTemplate template;
		try (PreparedStatement statement = connection.prepareStatement("SELECT template_name, total_rows, creator_user_id,"
				+ " created_date, last_updated_user_id, last_updated_date FROM widget_page_templates WHERE template_id = ?")) {
			statement.setString(1, templateId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				template = new WidgetPageTemplate(templateId, rs.getString(1), rs.getInt(2), rs.getString(3), rs.getTimestamp(4),
						rs.getString(5), rs.getTimestamp(6));
			}
		}
		// The LEFT JOINs keep rows that have no columns and columns that have no widgets; those
		// records come back with null column or widget fields.
		try (PreparedStatement statement = connection.prepareStatement("SELECT r.row_id, r.row_index, c.column_id, c.column_index,"
				+ " w.id, w.widget_index, w.widget_id FROM widget_page_template_rows r"
				+ " LEFT JOIN widget_page_template_columns c ON c.row_id = r.row_id"
				+ " LEFT JOIN widget_page_template_widgets w ON w.column_id = c.column_id"
				+ " WHERE r.template_id = ? ORDER BY r.row_index, c.column_index, w.widget_index")) {
			statement.setString(1, templateId);
			try (ResultSet rs = statement.executeQuery()) {
				WidgetPageTemplateRow row = null;
				WidgetPageTemplateColumn column = null;
				while (rs.next()) {
					// This relies on the ORDER BY to keep all records of one row next to each
					// other.
					if (row == null || !row.getId().equals(rs.getString(1))) {
						row = new WidgetPageTemplateRow(rs.getString(1), rs.getInt(2), null);
						template.addRow(row);
						// Resetting the column stops a new row from adding widgets to the previous
						// row's last column.
						column = null;
					}
					// A row without columns yields one record with a null column id, so that row
					// stays in the template with no columns.
					if (rs.getString(3) == null) {
						continue;
					}
					if (column == null || !column.getId().equals(rs.getString(3))) {
						column = new WidgetPageTemplateColumn(rs.getString(3), rs.getInt(4));
						row.addColumn(column);
					}
					// A column without widgets has a null widget id, so nothing is added to it.
					if (rs.getString(5) != null) {
						final TemplateWidget widget = new TemplateWidget(column.getId(), rs.getInt(6), rs.getString(7));
						widget.setId(rs.getString(5));
						column.addWidget(widget);
					}
				}
			}
		}
		return template;
	}
}
