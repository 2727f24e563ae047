package com.lorlator.transaction.catalog;

/**
 * The control flags of the catalog editor, shared by the threads that edit and list catalog
 * entries. Empty (null) until a caller sets them.
 */
public final class SetCatalogEditor {

	/**
	 * Volatile, so a value set by one thread is seen by the others. The array itself is handed out
	 * as is, not copied.
	 */
	private static volatile String[] flags;

	private SetCatalogEditor() {
	}

	public static String[] getFlags() {
		return flags;
	}

	public static void setFlags(String[] value) {
		flags = value;
	}

	/**
	 * Returns the same array as getFlags.
	 */
	public static String[] controlFlags() {
		return flags;
	}

	/** The view contexts the catalog editor keeps open; none, but never null (the editors read null as a stop). */
	private static final com.lorlator.view.ViewContext[] VIEW_CONTEXTS = new com.lorlator.view.ViewContext[0];

	public static com.lorlator.view.ViewContext[] getViewContexts() {
		return VIEW_CONTEXTS;
	}

	/** The primary mode of the catalog editor; 0 (none set), which the editors read as go on. */
	public static int getPrimaryMode() {
		return 0;
	}

	/** The secondary mode of the catalog editor; 1 (none set), which the editors read as go on. */
	public static int getSecondaryMode() {
		return 1;
	}
}
