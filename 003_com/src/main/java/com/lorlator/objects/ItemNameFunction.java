/*
 * Maps an ObjectType to its name as a Guava Function.
 */
package com.lorlator.objects;

import com.google.common.base.Function;

final class ItemNameFunction implements Function<ObjectType, String> {

	@Override
	public String apply(final ObjectType itemName) {
		return itemName.getName();
	}

}
