/*
 * Combines two ints into one hash: 37 times first plus second, so (17, 5) gives 634.
 */
package com.lorlator.util;

final class PairHashFunction implements Mapper<Pair<Integer, Integer>, Integer> {
	public final Integer apply(final Pair<Integer, Integer> pair) {
		return 37 * pair.first.intValue() + pair.second.intValue();
	}
}
