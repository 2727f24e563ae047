package com.lorlator.view.catalog.attribute;

import com.google.common.html.HtmlEscapers;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Renders the catalog attributes of an item on its edit page: a text field an attribute, named by
 * the attribute and belonging to the page's form.
 */
public final class AttributeLoader {

	/**
	 * Only static methods; not meant to be instantiated.
	 */
	private AttributeLoader() {
	}

	/**
	 * The fields of the attributes (name to value) as markup, or "" where there are none. The
	 * table takes the css class where one is given; the fields are disabled when read only and
	 * have the attribute's name in front of them when labelled.
	 */
	public static String render(final ViewContext context, final Map<String, String> attributes, final String cssClass,
			final String formName, final boolean readOnly, final boolean labelled) {
		// A null or empty map gives "" instead of an empty table, so callers can append the result
		// without checking.
		if (attributes == null || attributes.isEmpty()) {
			return "";
		}
		final Table table = new Table();
		if (cssClass != null) {
			table.setClass(cssClass);
		}
		for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
			// A null value becomes an empty field.
			final Input input = new Input(Input.TEXT, attribute.getKey(), attribute.getValue() == null ? "" : attribute.getValue());
			// The id matches the name, so the label below points at this field.
			input.setID(attribute.getKey());
			// The HTML "form" attribute ties the field to the named form even when the table is
			// outside it.
			input.addAttribute("form", formName);
			input.setDisabled(readOnly);
			final TR row = new TR();
			if (labelled) {
				row.addElement(new TD().addElement(new Label(attribute.getKey()).addElement(HtmlEscapers.htmlEscaper().escape(attribute.getKey()))));
			}
			table.addElement(row.addElement(new TD().addElement(input)));
		}
		return table.toString();
	}
}
