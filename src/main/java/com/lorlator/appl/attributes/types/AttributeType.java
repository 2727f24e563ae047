package com.lorlator.appl.attributes.types;

/**
 * The type of an attribute, by the kind of values it holds.
 */
public interface AttributeType<T> {
}
