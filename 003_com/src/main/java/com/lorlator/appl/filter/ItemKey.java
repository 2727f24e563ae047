/*
 * Identifies an item by a name and by a dynamic attribute built from value, internal name and
 * attribute type. Equality and hashing use the name and the attribute but ignore type. The two
 * shared functions extract the name or format a label, for use with Guava transforms.
 */
package com.lorlator.appl.filter;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeValue;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ItemKey implements Serializable {
    private static final long serialVersionUID = -4038796890399544916L;
    public static final String SEPARATOR = "-";
    public static final Function<ItemKey, String> NAME_EXTRACTOR = new KeyNameFunction();
    public static final Function<ItemKey, String> KEY_FORMATTER = new KeyLabelFunction();
    private String name;
    private final String type;
    private final DynamicAttributeValue attributes;

    public ItemKey(String name, String type, String value, String internalName, AttributeType attributeType) {
        this.name = name;
        this.type = type;
        this.attributes = new DynamicAttributeValue(value, internalName, attributeType);
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public DynamicAttributeValue getAttributes() {
        return this.attributes;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so keys that differ only in type hash alike.
        // Renaming a key through setName while it sits in a hashed collection breaks lookups.
        return (new HashCodeBuilder(17, 23)).append(this.name).append(this.attributes).toHashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if(other == null) {
            return false;
        } else if(other == this) {
            return true;
        } else if(other.getClass() != this.getClass()) {
            return false;
        } else {
            ItemKey rhs = (ItemKey)other;
            return (new EqualsBuilder()).append(this.name, rhs.name).append(this.attributes, rhs.attributes).isEquals();
        }
    }

    public ItemKey copy() {
        // The constructor builds a fresh DynamicAttributeValue, so the copy does not share its
        // attribute object with this key.
        return new ItemKey(this.name, this.type, this.attributes.getValue(), this.attributes.getInternalName(), this.attributes.getType());
    }

    public ItemKey setName(String name) {
        this.name = name;
        return this;
    }
}
