package com.lorlator.util;

/**
 * A test on one item, answering true, false, or null where it cannot tell.
 */
public interface ItemPredicate<T>
{
	/**
	 * The boxed Boolean lets null mean unknown, so callers must not unbox it unchecked.
	 */
	Boolean apply(T input);
}
