/*
 * Identifies a dynamic attribute by a name plus its descriptor, group and type, and carries a
 * value that takes no part in identity. Equality and the hash code use only the name and the
 * attribute, so two keys that differ only in value are equal. The name stays mutable through
 * setName, which returns the key for chaining.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AttributeKey implements Serializable {
	private static final long serialVersionUID = -4038796890399544916L;

	public static final String SEPARATOR = "-";

	public static final Function<AttributeKey, String> NAME_FUNCTION = new MessageRouter();

	/**
	 * Maps a key to its type code, descriptor and group name joined by hyphens.
	 */
	public static final Function<AttributeKey, String> DESCRIPTOR_FUNCTION = new DescriptorFunction();

	private String name;

	private final String value;

	private final DynamicAttribute2 attribute;

	public AttributeKey(String name, String value, String descriptor, String groupName, AttributeType type) {
		this.name = name;
		this.value = value;

		this.attribute = new DynamicAttribute2(descriptor, groupName, type);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public DynamicAttribute2 getAttribute() {
		return attribute;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 23).append(name).append(attribute).toHashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		if (obj.getClass() != getClass()) {
			return false;
		}
		AttributeKey rhs = (AttributeKey) obj;
		return new EqualsBuilder()
				.append(name, rhs.name)
				.append(attribute, rhs.attribute)
				.isEquals();
	}

	/**
	 * Builds a new attribute from the same descriptor, group and type, so the copy does not share
	 * the original's attribute object.
	 */
	public AttributeKey copy() {
		return new AttributeKey(name, value, attribute.getDescriptor(), attribute.getGroupName(), attribute.getType());
	}

	/**
	 * Renaming changes the hash code, so a key held in a hash-based set or map must be removed
	 * before renaming and added again afterwards.
	 */
	public AttributeKey setName(String name) {
		this.name = name;
		return this;
	}

	public AttributeKey(String name, String value, DynamicAttribute2 attribute) {
		this.name = name;
		this.value = value;
		this.attribute = attribute;
	}
}
