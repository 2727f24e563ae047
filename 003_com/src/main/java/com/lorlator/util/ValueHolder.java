/*
 * Read-write holder of a single value of type V.
 */
package com.lorlator.util;

public interface ValueHolder<V> {

	public V getValue();
	
	public void setValue(V value);
}
