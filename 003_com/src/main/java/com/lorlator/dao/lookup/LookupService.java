/*
 * Names the string-keyed cache of LookupResult that BatchLookup finds and ServiceBackedLookup
 * reads and fills.
 */
package com.lorlator.dao.lookup;

import com.lorlator.core.cache.StringCache;

public interface LookupService 
extends StringCache<LookupResult> {

}
