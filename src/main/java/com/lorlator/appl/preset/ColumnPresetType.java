package com.lorlator.appl.preset;

/**
 * The kind of list a user's column presets belong to.
 */
public enum ColumnPresetType {
	LEARNING
}
