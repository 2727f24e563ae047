package com.lorlator.view.table;

import org.apache.ecs.html.Table;

/**
 * Renders the table of a page section named by its id.
 */
public final class TableAdapter {

	private TableAdapter() {
	}

	/** The empty table with the given id; editable tables carry the class "editable", bordered ones a border. */
	public static String render(String id, boolean editable, boolean bordered, String styleClass, int columns) {
		Table table = new Table();
		table.setID(id);
		// Example: "grid" with editable gives "grid editable"; a null class with editable gives "
		// editable", trimmed to "editable"; neither gives no class attribute.
		String cls = (styleClass == null ? "" : styleClass) + (editable ? " editable" : "");
		if (!cls.trim().isEmpty()) {
			table.setClass(cls.trim());
		}
		table.setBorder(bordered ? 1 : 0);
		// The column count is written as given, without a check.
		table.addAttribute("data-columns", String.valueOf(columns));
		return table.toString();
	}
}
