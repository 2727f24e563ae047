package com.lorlator.custom.progress;

/**
 * An entity (legal unit) a user of the progress report works for: id, name, code, description.
 */
public final class EntityEntry {

	public final String id;
	public final String name;
	public final String code;
	public final String description;

	/**
	 * Entries are made only inside this package, as EntityRowMapper does from a row.
	 */
	EntityEntry(String id, String name, String code, String description) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.description = description;
	}
}
