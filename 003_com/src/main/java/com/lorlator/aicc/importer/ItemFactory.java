/*
 * Adapts Item2.fromFields to a Guava Function, so a field lookup from names to value lists can be
 * mapped into an Item2.
 */
package com.lorlator.aicc.importer;

import com.google.common.base.Function;

import java.util.List;

final class ItemFactory implements Function<Function<String, List<String>>, Item2>{

	public Item2 apply(Function<String, List<String>> data) {
		return Item2.fromFields(data);
	}

}
