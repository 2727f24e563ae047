package com.lorlator.appl.tincan;

/**
 * The kinds of context activities of an xAPI (Tin Can) statement, by the property that holds
 * them in the statement's JSON.
 */
public enum ContextActivityType {
	PARENT("parent"),
	GROUPING("grouping"),
	CATEGORY("category"),
	OTHER("other");

	private final String key;

	/**
	 * The key equals the JSON property name, so getKey and getPropertyName answer the same text.
	 */
	ContextActivityType(String key) {
		this.key = key;
	}

	/**
	 * The JSON property name.
	 */
	public String getKey() {
		return key;
	}

	public String getPropertyName() {
		return key;
	}

	/**
	 * The kind of the given JSON property name, or null where it names none.
	 */
	public static ContextActivityType fromKey(String key) {
		// Exact, case-sensitive match; a null key or "Parent" gives null.
		for (ContextActivityType type : values())
			if (type.key.equals(key))
				return type;
		return null;
	}

	public static ContextActivityType fromPropertyName(String propertyName) {
		// Same lookup as fromKey.
		return fromKey(propertyName);
	}
}
