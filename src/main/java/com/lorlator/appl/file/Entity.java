package com.lorlator.appl.file;

import com.lorlator.objects.ObjectType;

/**
 * What a repository entry is: a file or a folder, with the object type its permissions are
 * granted on.
 */
public enum Entity {
	FILE(ObjectType.REPOSITORY_FILE),
	FOLDER(ObjectType.REPOSITORY_FOLDER);

	private final ObjectType objectType;

	Entity(ObjectType objectType) {
		this.objectType = objectType;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	/**
	 * The kind stored in an entry's row: its name, or its first letter ("F" file, "D" folder
	 * as a directory). Anything else is a file.
	 */
	public static Entity parse(String text) {
		// A missing kind counts as a file.
		if (text == null)
			return FILE;
		// Case and surrounding spaces are ignored, so "d" and " folder " give FOLDER; "F", "FILE"
		// and anything else give FILE.
		String value = text.trim().toUpperCase();
		if (value.equals(FOLDER.name()) || value.equals("D"))
			return FOLDER;
		return FILE;
	}
}
