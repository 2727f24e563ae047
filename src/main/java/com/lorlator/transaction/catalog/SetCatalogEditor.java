package com.lorlator.transaction.catalog;

/**
 * The control flags of the catalog editor, shared by the threads that edit and list catalog
 * entries. Empty (null) until a caller sets them.
 */
public final class SetCatalogEditor {

	private static volatile String[] flags;

	private SetCatalogEditor() {
	}

	public static String[] getFlags() {
		return flags;
	}

	public static void setFlags(String[] value) {
		flags = value;
	}

	public static String[] controlFlags() {
		return flags;
	}
}
