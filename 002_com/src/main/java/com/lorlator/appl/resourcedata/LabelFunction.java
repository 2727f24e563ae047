/*
 * A Guava function that maps each resource item to its label; ResourceItem.labelFunction holds a
 * shared instance.
 */
package com.lorlator.appl.resourcedata;

import com.google.common.base.Function;

final class LabelFunction implements Function<ResourceItem, String> {
	@Override
	public String apply(ResourceItem input) {
		return input.getLabel();
	}
}
