package com.lorlator.appl.repository;

import com.lorlator.objects.ObjectType;

/**
 * The kind of a repository entry, stored by its one-letter code: a file, a folder, or an empty
 * entry (one with no content of its own; its path ending in the separator marks a folder).
 */
public enum EntryType {
	FILE("F", ObjectType.REPOSITORY_FILE),
	FOLDER("D", ObjectType.REPOSITORY_FOLDER),
	/**
	 * Empty entries are permission-checked as folders.
	 */
	EMPTY("E", ObjectType.REPOSITORY_FOLDER);

	private final String code;
	private final ObjectType objectType;

	EntryType(String code, ObjectType objectType) {
		this.code = code;
		this.objectType = objectType;
	}

	/**
	 * The kind of the stored code; an unknown or missing code is taken as empty.
	 */
	public static EntryType fromCode(String code) {
		for (EntryType type : values())
			if (type.code.equalsIgnoreCase(code == null ? "" : code.trim()))
				return type;
		return EMPTY;
	}

	/**
	 * The object type permissions on entries of this kind are checked against.
	 */
	public ObjectType getObjectType() {
		return objectType;
	}
}
