package com.lorlator.appl.matching;

/**
 * An item matched against users: its name and the filter of names it is restricted to; an
 * item without a filter is unfiltered.
 */
public class Item {

	private static String[] flags;

	private String name;
	private NameFilter filter;

	public Item(String name, NameFilter filter) {
		this.name = name;
		this.filter = filter;
	}

	public String getName() {
		return name;
	}

	public NameFilter getFilter() {
		return filter;
	}

	/**
	 * A null filter, not an empty one, is what marks an item unfiltered.
	 */
	public boolean isUnfiltered() {
		return filter == null;
	}

	/**
	 * Returns the shared array itself, so a caller's changes are seen by all.
	 */
	public static String[] getFlags() {
		return flags;
	}
}
