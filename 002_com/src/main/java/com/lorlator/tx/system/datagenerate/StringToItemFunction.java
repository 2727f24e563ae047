/*
 * Guava Function that maps each string to a new Item2 built from it.
 */
package com.lorlator.tx.system.datagenerate;

import com.google.common.base.Function;
import com.lorlator.appl.advert.Item2;

final class StringToItemFunction implements Function<String, Item2> {
	@Override
	public Item2 apply(final String params) {
		return new Item2(params);
	}
}
