package com.lorlator.appl.catalog.dynamicattributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The dynamic attributes defined for one scope (transcript, session, module, ...), in their
 * order, looked up by code or id. The type constants name the kinds of attribute callers test for.
 */
public class AttributeSet {

	public static final AttributeType DATE = AttributeType.DATE;

	public static final AttributeType FILE = AttributeType.FILE;

	public static final AttributeType DROP_DOWN = AttributeType.DROP_DOWN;

	public static final AttributeType CHECKBOX = AttributeType.CHECKBOX;

	private final List<DynamicAttribute> attributes;

	public AttributeSet(final Collection<DynamicAttribute> attributes) {
		this.attributes = attributes == null ? new ArrayList<DynamicAttribute>()
				: new ArrayList<DynamicAttribute>(attributes);
	}

	/** The attributes of the set, in order; the list cannot be changed. */
	public List<DynamicAttribute> getAttributes() {
		return Collections.unmodifiableList(attributes);
	}

	/**
	 * @return the attribute with that code, or else with that id; null when the set has none
	 */
	public DynamicAttribute getAttribute(final String name) {
		if (name == null) {
			return null;
		}
		for (DynamicAttribute attribute : attributes) {
			if (name.equals(attribute.getCode())) {
				return attribute;
			}
		}
		for (DynamicAttribute attribute : attributes) {
			if (name.equals(attribute.getAttributeId())) {
				return attribute;
			}
		}
		return null;
	}
}
