/*
 * Function that returns all values of a multimap, across every key, as one iterable.
 */
package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.google.common.collect.Multimap;

final class MultimapValuesFunction implements Function<Multimap, Iterable> {
	@Override
	public Iterable apply(Multimap multimap) {
		return multimap.values();
	}
}
