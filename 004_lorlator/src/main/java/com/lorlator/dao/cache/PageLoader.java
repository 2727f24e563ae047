/*
 * Narrows StringCache to CachedPage values, the type PageFetcher casts its registered cache to.
 */
package com.lorlator.dao.cache;

import com.lorlator.core.cache.StringCache;

public interface PageLoader extends StringCache<CachedPage> {

}
