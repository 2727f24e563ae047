package com.lorlator.appl.catalog;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;

/**
 * The value given for an attribute could not be taken; the attribute kept its stored value.
 */
public class AttributeErrorEvent {

	/**
	 * Held as given; the constructor does not check it for null.
	 */
	private final DynamicAttribute attribute;

	public AttributeErrorEvent(DynamicAttribute attribute) {
		this.attribute = attribute;
	}

	public DynamicAttribute getAttribute() {
		return attribute;
	}
}
