/*
 * The same zipped list as PairList, adding only the RandomAccess marker so generic algorithms may
 * pick indexed access.
 */
package com.lorlator.util;

import java.util.List;
import java.util.RandomAccess;

final class RandomAccessPairList<X, Y> extends PairList<X, Y> implements RandomAccess {

	private static final long serialVersionUID = 4754964996934646676L;

	public RandomAccessPairList(final List<X> first, final List<Y> second) {
		super(first, second);
	}

}
