package com.lorlator.util.catalog;

import com.lorlator.objects.ObjectType;

/**
 * A catalog object whose permissions are to be edited, kept in the session under the name of the
 * permission transaction that edits them: its key, name and type.
 */
public final class CatalogItemUpdate {

	/**
	 * Fixed at construction. Key, name and type stay null until their setters are called.
	 */
	private final String transaction;
	private String key;
	private String name;
	private ObjectType type;

	public CatalogItemUpdate(final String transaction) {
		this.transaction = transaction;
	}

	public String getTransaction() {
		return transaction;
	}

	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public ObjectType getType() {
		return type;
	}

	public void setType(final ObjectType type) {
		this.type = type;
	}
}
