package com.lorlator.questions.format;

import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;

import java.util.List;
import java.util.Locale;

/**
 * Labels the values stored for the dynamic attributes of one scope: a choice code by its choice's
 * label, any other value as it is.
 */
public class AnswerLabeler {

	private final AttributeScope scope;
	private final List<DynamicAttribute> attributes;

	public AnswerLabeler(final AttributeScope scope, final List<DynamicAttribute> attributes) {
		this.scope = scope;
		this.attributes = attributes;
	}

	/** The label of the value stored for the attribute with that id. */
	public String getLabel(final String attributeId, final String value, final Locale locale) {
		// The first attribute with a matching id decides. Later ones with the same id are never
		// consulted.
		for (DynamicAttribute attribute : attributes) {
			if (attribute.getAttributeId().equals(attributeId)) {
				final AttributeChoice choice = attribute.getChoice(value);
				// A value that names no choice of the attribute comes back unchanged.
				return choice != null ? choice.localize(locale) : value;
			}
		}
		// An id that no attribute has returns the value as given, null included.
		return value;
	}
}
