package com.lorlator.appl.catalog.dynamicattributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The dynamic attributes defined for a kind of object, in their order.
 */
public class AttributeIdList {

	private final List<DynamicAttribute> attributes;

	public AttributeIdList(List<DynamicAttribute> attributes) {
		// Copied, so later changes to the caller's list don't show here.
		this.attributes = new ArrayList<DynamicAttribute>(attributes);
	}

	/** The ids of the attributes, in their order. */
	public List<String> getAttributeIds() {
		// A fresh list each call, in the attributes' order; null ids are kept.
		List<String> ids = new ArrayList<String>();
		for (DynamicAttribute attribute : attributes) {
			ids.add(attribute.getAttributeId());
		}
		return ids;
	}

	/** The attributes, for display in the given locale (each localizes its own label). */
	public List<DynamicAttribute> getAttributes(Locale locale) {
		// A read-only view over the copy, the same list for every locale.
		return Collections.unmodifiableList(attributes);
	}

	/** The attributes, in order. */
	public List<DynamicAttribute> getAttributes() {
		return Collections.unmodifiableList(attributes);
	}

	/** The attributes shown in the given screen: the active ones marked for display areas. */
	public List<DynamicAttribute> getAttributes(AttributeCategory category) {
		List<DynamicAttribute> shown = new ArrayList<DynamicAttribute>();
		for (DynamicAttribute attribute : attributes) {
			// Both must hold: an inactive attribute is left out even when it is marked for display
			// areas.
			if (attribute.isActive() && attribute.getDisplayAreas()) {
				shown.add(attribute);
			}
		}
		return shown;
	}
}
