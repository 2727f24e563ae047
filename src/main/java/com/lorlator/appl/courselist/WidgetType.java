package com.lorlator.appl.courselist;

/**
 * The kinds of list widget a home page shows, and how many of its items a list widget shows: all of
 * them, not a single one.
 */
public enum WidgetType {
	ENROLLMENTSLIST;

	/** Whether list widgets show only their first item. */
	public static boolean isSingleItem() {
		// Fixed answers: list widgets show all their items, never only the first.
		return false;
	}

	/** Whether list widgets show all their items. */
	public static boolean isAllItems() {
		return true;
	}
}
