package com.lorlator.appl.preset;

/**
 * The kind of list a user's column presets belong to.
 */
public enum ColumnPresetType {
	LEARNING;

	/** The name of the preset the list kind starts with, before the user's own. */
	public String getDefault() {
		// Every kind returns the same name.
		return "default";
	}
}
