package com.lorlator.appl.catalog;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;

/**
 * The value given for an attribute is not one of its type (a number, a date that isn't one).
 */
public class InvalidAttributeValueEvent {

	private final DynamicAttribute attribute;

	/**
	 * Only the attribute is kept; the rejected value is not carried.
	 */
	public InvalidAttributeValueEvent(DynamicAttribute attribute) {
		this.attribute = attribute;
	}

	public DynamicAttribute getAttribute() {
		return attribute;
	}
}
