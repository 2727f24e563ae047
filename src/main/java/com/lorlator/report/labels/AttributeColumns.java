package com.lorlator.report.labels;

import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The columns an export report adds for the dynamic attributes of a scope: a column an attribute,
 * headed by its label, its values written as the label of the choice they name.
 */
public class AttributeColumns {

	private final List<DynamicAttribute> attributes;

	public AttributeColumns(AttributeScope scope, List<DynamicAttribute> attributes) {
		// A null list becomes empty. That gives no columns, and formatValue then returns every
		// non-null value unchanged.
		this.attributes = attributes == null ? new ArrayList<DynamicAttribute>() : attributes;
	}

	public List<DynamicAttribute> getAttributes() {
		// This is the live list, not a copy.
		return attributes;
	}

	/** The headers of the columns, in the order of the attributes. */
	public List<String> getHeaders() {
		List<String> headers = new ArrayList<String>(attributes.size());
		for (DynamicAttribute attribute : attributes) {
			// Headers are always localized in Locale.ROOT, whatever locale the values are
			// formatted in.
			headers.add(attribute.localize(Locale.ROOT));
		}
		return headers;
	}

	/**
	 * The value of the attribute as written: the label of the choice it names where the attribute
	 * has that choice, else the value itself; empty for none.
	 */
	public String formatValue(String attributeId, String value, Locale locale) {
		// A null value gives "", so a missing value writes an empty cell.
		if (value == null) {
			return "";
		}
		for (DynamicAttribute attribute : attributes) {
			// The first attribute with a matching id decides. A value that names none of its
			// choices is written as it is.
			if (attribute.getAttributeId().equals(attributeId)) {
				AttributeChoice choice = attribute.getChoice(value);
				return choice == null ? value : choice.localize(locale);
			}
		}
		return value;
	}
}
