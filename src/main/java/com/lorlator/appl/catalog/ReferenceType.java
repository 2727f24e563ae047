package com.lorlator.appl.catalog;

/**
 * The kind of a reference resource of the catalog: a file kept by the application, or a link to a
 * page elsewhere.
 */
public enum ReferenceType {
	FILE,
	LINK;

	/** The kind of the given name (any case); null for a blank or unknown name. */
	public static ReferenceType fromString(final String name) {
		if (name != null) {
			for (final ReferenceType type : values()) {
				// The name is trimmed and compared ignoring case: " file " gives FILE, while ""
				// gives null.
				if (type.name().equalsIgnoreCase(name.trim())) {
					return type;
				}
			}
		}
		return null;
	}
}
