/*
 * Orders non-null strings lexicographically by UTF-16 code units through String.compareTo.
 */
package com.lorlator.util.order;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {
	
	@Override
	public int compare(String first, String second) {
		return first.compareTo(second);
	}
}
