package com.lorlator.view.catalog.attributes;

import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.view.ViewContext;

import java.util.Map;
import java.util.TimeZone;

import org.apache.ecs.Element;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Renders the additional attributes of a form as a table of labelled input fields, one row an
 * attribute the form shows; a required one is marked with an asterisk. The options name the
 * enrollment record fields asked for beside the attributes; the attributes table leaves them to
 * the page.
 */
public class AttributeRenderer<T extends CatalogAttribute> {

	private final AttributeSet attributes;
	private final Map<String, T> values;

	/**
	 * Appends the hidden field listing the catalog's attributes by name (comma-separated), named after the
	 * form it belongs to; the names of required attributes go in the field "required_" and the form's name.
	 */
	public static void appendCatalogAttributes(StringBuilder sb, String formId, String prefix, java.util.List<String> names,
			boolean required) {
		// Required, prefix "p_" and form "f1" give "required_p_f1"; not required gives "p_f1". A
		// null prefix counts as none.
		String name = (required ? "required_" : "") + (prefix == null ? "" : prefix) + formId;
		// Names are joined with commas: ["a", "b"] gives "a,b", and an empty list gives "".
		sb.append(com.lorlator.util.FormFields.hidden(name, String.join(",", names)));
	}

	/** Appends the footer of an attribute form: the note on the fields marked as required. */
	public static void appendFooter(StringBuilder sb, com.lorlator.util.MessageBundle bundle, com.lorlator.core.Info skin) {
		// Both the skin name and the note from "attributes.requiredNote" are HTML-escaped.
		sb.append("<p class=\"attributeFooter ").append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(skin.getName()))
				.append("\">* ").append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(bundle.getString("attributes.requiredNote")))
				.append("</p>");
	}

	public AttributeRenderer(AttributeOptions options, AttributeSet attributes, Map<String, T> values) {
		this.attributes = attributes;
		this.values = values;
	}

	/** A renderer of the attributes of a definition. */
	public AttributeRenderer(AttributeOptions options, com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition definition,
			Map<String, T> values) {
		// Builds the set from all of the definition's attributes.
		this(options, new AttributeSet(definition.getAttributes()), values);
	}

	/** The table of the attributes of the group, or null where the form shows none. */
	public Element renderGroup(ViewContext context, boolean isFinance, com.lorlator.appl.catalog.dynamicattributes.AttributeGroup group,
			Map<String, ?> permissions, boolean forOffer, String formId, TimeZone timeZone, String presentation) {
		// The group's constant name serves as the title, and no help text is given.
		return render(context, isFinance, group.name(), null, forOffer, formId, timeZone, presentation);
	}

	/**
	 * The table of the attributes, or null where the form shows none. The input names are the
	 * attribute ids; their values the stored ones.
	 */
	public Element render(ViewContext context, boolean isFinance, String title, String help, boolean forOffer, String formId,
			TimeZone timeZone, String presentation) {
		Table table = new Table();
		// The table takes the form id as its id.
		table.setID(formId);
		int rows = 0;
		for (DynamicAttribute attribute : attributes.getAttributes()) {
			T value = values == null ? null : values.get(attribute.getAttributeId());
			// An attribute is shown only when it has a value object and that object is enabled. A
			// null values map shows nothing.
			if (value == null || !value.isEnabled()) {
				continue;
			}
			// A null context gives a null locale. A required attribute's label ends in " *".
			String label = attribute.localize(context == null ? null : context.getLocale()) + (value.isRequired() ? " *" : "");
			// A null value becomes an empty field. The field's name and id are both the attribute
			// id, which the label points at.
			Input input = new Input(Input.TEXT, attribute.getAttributeId(), value.getValue() == null ? "" : value.getValue());
			input.setID(attribute.getAttributeId());
			table.addElement(new TR().addElement(new TD().addElement(new Label(attribute.getAttributeId()).addElement(label)))
					.addElement(new TD().addElement(input)));
			rows++;
		}
		// Null instead of an empty table when no row was added.
		return rows == 0 ? null : table;
	}
}
