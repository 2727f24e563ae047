package com.lorlator.appl.entity;

import java.io.Serializable;

/**
 * The key of an entity: its id as text. Two keys are equal when their ids are.
 */
public final class EntityKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public EntityKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		// Two keys with null values are equal.
		return other instanceof EntityKey && java.util.Objects.equals(value, ((EntityKey) other).value);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null value hashes to 0.
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString() {
		// Returns null for a key with a null value.
		return value;
	}
}
