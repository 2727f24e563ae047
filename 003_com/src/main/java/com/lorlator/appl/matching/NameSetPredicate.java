/*
 * Tests whether an item's filter names all lie in a given set; unfiltered items get the fixed
 * default result instead.
 */
package com.lorlator.appl.matching;

import com.google.common.base.Predicate;

import java.util.List;
import java.util.Set;

/**
 * Predicate on names whether an item matches
 */
class NameSetPredicate implements Predicate<Item> {

	final Catalog owner;
	final boolean defaultResult;
	final Set names;
		
	NameSetPredicate(Catalog owner, boolean defaultResult, Set names) {
		this.owner = owner;
		this.defaultResult = defaultResult;
		this.names = names;
	}	

	@Override
	public boolean apply(Item item) {
		if (item.isUnfiltered()) {
			return this.defaultResult;
		}
		List list = item.getFilter().getNames();
		// Without this check an empty list would match, since containsAll on an empty list is
		// true.
		if (list.isEmpty()) {
			return false;
		}
		return this.names.containsAll(list);
	}

}
