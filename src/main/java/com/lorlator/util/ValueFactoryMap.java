package com.lorlator.util;

import com.google.common.base.Function;

/**
 * Makes a value of type T from a value of type F.
 */
public interface ValueFactoryMap<F, T> extends Function<F, T>
{
	/**
	 * Adds nothing to Guava's Function, so an implementation can be passed wherever one is
	 * expected.
	 */
	@Override
	T apply(F from);
}
