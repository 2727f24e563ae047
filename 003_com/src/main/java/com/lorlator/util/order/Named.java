/*
 * Contract for objects that NameComparator can order by their name string.
 */
package com.lorlator.util.order;

public interface Named {
	public String getName();
}
