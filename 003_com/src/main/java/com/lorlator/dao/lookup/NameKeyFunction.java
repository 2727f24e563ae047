/*
 * Maps a LookupResult to its lowercased enrollment id, matching the keys that fetchItems produces.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Function;

final class NameKeyFunction
implements Function<LookupResult, String> {
	
	@Override
	public String apply(LookupResult lr) {
		return lr.getItem().getId().toLowerCase();
	}

}
