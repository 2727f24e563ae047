package com.lorlator.appl.catalog.dynamicattributes;

import java.io.Serializable;
import java.util.Objects;

/**
 * The value of a dynamic attribute, with the attribute's internal name and type.
 */
public class DynamicAttributeValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;
	private final String internalName;
	private final AttributeType type;

	public DynamicAttributeValue(String value, String internalName, AttributeType type) {
		this.value = value;
		this.internalName = internalName;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public String getInternalName() {
		return internalName;
	}

	public AttributeType getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		DynamicAttributeValue other = (DynamicAttributeValue) obj;
		return Objects.equals(value, other.value) && Objects.equals(internalName, other.internalName)
				&& type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, internalName, type);
	}
}
