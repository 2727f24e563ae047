package com.lorlator.util.table;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Makes a table of numbered input rows growable: the last (empty) row is the template; typing into its field
 * appends a new row to the table.
 */
public class TableEditor {

	/** The class of a table whose rows grow. */
	public static final String TABLE_CLASS = "editableTable";

	/** The class of the row the next rows are copied from. */
	public static final String TEMPLATE_CLASS = "templateRow";

	/** Marks the table as growable. */
	public static void attachTable(final Table table) {
		// Replaces any class already set. The script does not check this class.
		table.setClass(TABLE_CLASS);
	}

	/** Binds the field of the template row: a change to it adds the next row. */
	public void bindField(final Input input) {
		// Bind the template row's field. cloneNode copies this attribute, so every copied row adds
		// rows too.
		input.setOnChange("tableEditorAddRow(this)");
	}

	/** Marks the row as the template row and writes the script that copies it. */
	public void renderRow(final StringBuilder buffer, final TR row) {
		// Every call writes the script again; the same function is simply defined again.
		row.setClass(TEMPLATE_CLASS);
		buffer.append("<script type=\"text/javascript\">");
		buffer.append("function tableEditorAddRow(field){var row=field;while(row&&row.tagName!='TR'){row=row.parentNode;}");
		// Rows that are no longer the template, and fields left empty, add nothing.
		buffer.append("if(!row||row.className!='").append(TEMPLATE_CLASS).append("'||field.value==''){return;}");
		// The old row loses its class and the copy keeps it, so only the newest row grows the
		// table. Only the copy's first input is cleared.
		buffer.append("var copy=row.cloneNode(true);row.className='';copy.getElementsByTagName('input')[0].value='';");
		buffer.append("row.parentNode.appendChild(copy);}");
		buffer.append("</script>");
	}
}
