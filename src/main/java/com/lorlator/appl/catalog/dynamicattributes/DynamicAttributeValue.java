package com.lorlator.appl.catalog.dynamicattributes;

/**
 * The value of a dynamic attribute, with the attribute's internal name and type.
 */
public class DynamicAttributeValue extends DynamicAttribute2 {

	private static final long serialVersionUID = 1L;

	public DynamicAttributeValue(String value, String internalName, AttributeType type) {
		// The argument order differs from the superclass: value first here, key second.
		super(internalName, value, type);
	}

	/** The attribute's internal name is its key. */
	public String getInternalName() {
		return getKey();
	}
}
