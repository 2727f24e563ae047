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

	public AttributeRenderer(AttributeOptions options, AttributeSet attributes, Map<String, T> values) {
		this.attributes = attributes;
		this.values = values;
	}

	/**
	 * The table of the attributes, or null where the form shows none. The input names are the
	 * attribute ids; their values the stored ones.
	 */
	public Element render(ViewContext context, boolean isFinance, String title, String help, boolean forOffer, String formId,
			TimeZone timeZone, String presentation) {
		Table table = new Table();
		table.setID(formId);
		int rows = 0;
		for (DynamicAttribute attribute : attributes.getAttributes()) {
			T value = values == null ? null : values.get(attribute.getAttributeId());
			if (value == null || !value.isEnabled()) {
				continue;
			}
			String label = attribute.localize(context == null ? null : context.getLocale()) + (value.isRequired() ? " *" : "");
			Input input = new Input(Input.TEXT, attribute.getAttributeId(), value.getValue() == null ? "" : value.getValue());
			input.setID(attribute.getAttributeId());
			table.addElement(new TR().addElement(new TD().addElement(new Label(attribute.getAttributeId()).addElement(label)))
					.addElement(new TD().addElement(input)));
			rows++;
		}
		return rows == 0 ? null : table;
	}
}
