/*
 * Accepts keys absent from the given map, compared exactly as written with no lowercasing, so that
 * fetchItems loads only those keys from the database.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Predicate;

import java.util.Map;

class 
UncachedKeyPredicate
implements Predicate<String> {
	final Map cache;
	final BaseLookup owner;
	
	UncachedKeyPredicate(BaseLookup bl, Map cache) {
		owner = bl;
		this.cache = cache;
	}
	
	@Override
	public boolean apply(String input) { 
		return !cache.containsKey(input); 
	}
}
