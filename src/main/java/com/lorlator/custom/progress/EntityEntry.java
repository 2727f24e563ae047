package com.lorlator.custom.progress;

/**
 * An entity (legal unit) a user of the progress report works for: id, name, code, description.
 */
final class EntityEntry {

	final String id;
	final String name;
	final String code;
	final String description;

	EntityEntry(String id, String name, String code, String description) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.description = description;
	}
}
