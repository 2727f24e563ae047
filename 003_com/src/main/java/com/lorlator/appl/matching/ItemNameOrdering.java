package com.lorlator.appl.matching;

import com.google.common.collect.Ordering;

/**
 * Ordering items by ascending names, ignoring 
 * case differences.
 * 
 */
class ItemNameOrdering extends Ordering<Item> {

	final Catalog owner;
	
	ItemNameOrdering(Catalog owner) {
		this.owner = owner;
	}
	
	@Override
	public final int compare(Item item1, Item item2) {
		// Compares names ignoring case only, with no tie-break, so items whose names differ just
		// in case compare as equal.
		return item1.getName().compareToIgnoreCase(
				item2.getName());				
	}

}
