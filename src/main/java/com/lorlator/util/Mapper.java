package com.lorlator.util;

import com.google.common.base.Function;

/**
 * Maps one value to another; a function the collection utilities can apply.
 */
public interface Mapper<F, T> extends Function<F, T>
{
	/**
	 * Extending Guava's Function lets a Mapper go wherever a Function is expected.
	 */
	@Override
	T apply(F input);
}
