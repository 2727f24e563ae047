package com.lorlator.appl.catalog.dynamicattributes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic attributes defined for a scope, by their keys.
 */
public class AttributeDefinition {

	private final Map<String, DynamicAttribute> attributes = new LinkedHashMap<String, DynamicAttribute>();

	public AttributeDefinition(final List<DynamicAttribute> attributes) {
		for (final DynamicAttribute attribute : attributes) {
			// Keys are unique: a later attribute with the same key replaces the earlier one but
			// keeps its place in the order.
			this.attributes.put(attribute.getKey(), attribute);
		}
	}

	/** The key of the attribute of the code (case ignored), or the code itself when no attribute has it. */
	public String resolveCode(final String code) {
		for (final DynamicAttribute attribute : attributes.values()) {
			// The first match in order wins and a null code never matches. An unmatched code comes
			// back unchanged, so a caller can't tell a key from an unknown code.
			if (attribute.getCode() != null && attribute.getCode().equalsIgnoreCase(code)) {
				return attribute.getKey();
			}
		}
		return code;
	}

	/** The attribute of the key, or null. */
	public DynamicAttribute getAttribute(final String key) {
		return attributes.get(key);
	}

	/** The attributes, in their order. */
	public List<DynamicAttribute> getAttributes() {
		// A fresh copy each call; changing the list doesn't change the definition.
		return new java.util.ArrayList<DynamicAttribute>(attributes.values());
	}

	/** The attributes, in their order (their labels are localized by the caller in the locale given). */
	public List<DynamicAttribute> getAttributes(final java.util.Locale locale) {
		return new java.util.ArrayList<DynamicAttribute>(attributes.values());
	}
}
