package com.lorlator.dao;

import java.util.Map;

/**
 * A table lookup: for a key, the items of the table it selects, by their ids.
 * @param <A> The item type of the table.
 */
public interface QueryMapping<A> {
	/**
	 * What a key may be is left to each implementation.
	 */
	Map<String, A> lookup(Object key);
}
