/*
 * Pairs a name with a UserName and a usage counter that starts at 1. RowEntryCollector creates
 * entries and raises their counters, and UsageCountComparator sorts entries by that counter.
 */
package com.lorlator.tx.comp.editor;

import com.lorlator.appl.user.name.UserName;

final class EditorEntry {
	private final String name;
	private final UserName userName;
	private int count;
	{
		count = 1;
	}
	EditorEntry(String n, UserName employeeName) {
		name = n;
		userName = employeeName;
	}
	static String getName(EditorEntry entry) {
		return entry.name;
	}
	static UserName getUserName(EditorEntry entry) {
		return entry.userName;
	}
	static int getCount(EditorEntry entry) {
		return entry.count;
	}
	static int incrementCount(EditorEntry entry) {
		// Post-increment returns the count before the increase, for example 1 while the entry
		// moves to 2.
		return entry.count++;
	}
}
