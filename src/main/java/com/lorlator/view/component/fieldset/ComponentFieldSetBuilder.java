package com.lorlator.view.component.fieldset;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Legend;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Builds a field set of label and value rows (a table) under a legend given as a key of the bundle.
 * Values are written as they are (they may hold markup); a row without a value shows empty.
 */
public class ComponentFieldSetBuilder {

	private final ResourceBundle bundle;
	private final String cssClass;
	/**
	 * Rows go into one table, in the order added, shown after the legend.
	 */
	private final Table table = new Table();
	private String legend;

	public ComponentFieldSetBuilder(final ResourceBundle bundle, final String cssClass) {
		this.bundle = bundle;
		this.cssClass = cssClass;
	}

	public void setLegend(final String legend) {
		this.legend = legend;
	}

	public void addRow(final String label, final String value) {
		// Labels are escaped but values are not; a null label or value gives an empty cell.
		table.addElement(new TR()
				.addElement(new TD(StringEscapeUtils.escapeHtml4(label == null ? "" : label)).setClass("label"))
				.addElement(new TD(value == null ? "" : value).setClass("value")));
	}

	public Element generate() {
		final FieldSet set = new FieldSet();
		if (cssClass != null && !cssClass.isEmpty()) {
			set.setClass(cssClass);
		}
		if (legend != null) {
			// A legend that isn't a key of the bundle is shown as given, escaped.
			set.addElement(new Legend(StringEscapeUtils.escapeHtml4(bundle.containsKey(legend) ? bundle.getString(legend) : legend)));
		}
		set.addElement(table);
		return set;
	}
}
