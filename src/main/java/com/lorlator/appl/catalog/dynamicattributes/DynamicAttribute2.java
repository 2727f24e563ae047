package com.lorlator.appl.catalog.dynamicattributes;

import java.io.Serializable;
import java.util.Objects;

/**
 * The value one object holds for a dynamic attribute: the attribute's key, the value and the
 * attribute's type (or the attribute set it was read for).
 */
public class DynamicAttribute2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String key;

	private final String value;

	private final AttributeType type;

	/**
	 * Each constructor sets either type or attributeSet, never both; the other stays null.
	 */
	private final AttributeSet attributeSet;

	public DynamicAttribute2(String key, String value, AttributeType type) {
		this.key = key;
		this.value = value;
		this.type = type;
		this.attributeSet = null;
	}

	public DynamicAttribute2(String key, String value, AttributeSet attributeSet) {
		this.key = key;
		this.value = value;
		this.type = null;
		this.attributeSet = attributeSet;
	}

	public String getKey() {
		return key;
	}

	/** The attribute's name is its key. */
	public String getName() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public AttributeType getType() {
		return type;
	}

	public AttributeSet getAttributeSet() {
		return attributeSet;
	}

	/** Where the attribute describes a group, the key names the descriptor... */
	public String getDescriptor() {
		return key;
	}

	/** ...and the value the group's name. */
	public String getGroupName() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class match: a DropDownValue never equals a FileValue or a plain DynamicAttribute2
		// with the same fields.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		DynamicAttribute2 other = (DynamicAttribute2) obj;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value)
				&& Objects.equals(type, other.type) && Objects.equals(attributeSet, other.attributeSet);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal values hash alike.
		return Objects.hash(key, value, type, attributeSet);
	}

	@Override
	public String toString() {
		// Shows only key and value, e.g. color=red; type and set are left out.
		return key + "=" + value;
	}
}
