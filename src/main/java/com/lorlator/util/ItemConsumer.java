package com.lorlator.util;

/**
 * Takes the items handed to it one by one.
 */
public interface ItemConsumer<T>
{
	/**
	 * Receives one item per call and returns nothing.
	 */
	void accept(T item);
}
