/*
 * Shares comparator instances and a static key array read by NameComparator.
 */
package com.lorlator.util.order;

public class SortKeys {
	public static final NameComparator nameComparator = new NameComparator();
	public static final TimestampComparator timestampComparator = new TimestampComparator();
	private static int keys[] = null;

/**
 * Keeps the caller's array reference itself; null switches off NameComparator's reporting.
 */
public static void setKeys(int _keys[]) {
	keys = _keys;
}

public static int[] getKeys() {
	return(keys);
}
}
