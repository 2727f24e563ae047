/*
 * A string-keyed cache that maps each user ID to that user's map of progress records, built with
 * the progress status cache settings. It is registered under the ProgressCache class, which is the
 * class ProgressCache hands to Cache2.findCache to locate its loader.
 */
package com.lorlator.appl.progress.cache;

import com.lorlator.appl.ab.progress.Progress;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.cache.StringKeyCache;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Map;

public class ProgressCacheLoader extends StringKeyCache<Map<String,Progress>> {
//--------------------------------------------------------------------------
public ProgressCacheLoader(ContextManager context, AccessContext ac,  int maxSize, int poolSize, boolean enableStats) {
  super(context, ac, maxSize, poolSize, enableStats, CacheConfig.PROGRESS_STATUS);
  boolean skipIt = ProgressCache.isNotLoaded();
  if (ViewContext.getCurrent() == null) {
    ProgressCache.setLoaded(! skipIt);
  }
}
//------------------------------------------------------------------------
  @Override
public void register(Connection db, Map<Class<?>, Cache2<?, ?>> caches) {
    // Uses registerIfEnabled with ProgressCache.class as the key, so lookups by ProgressCache find
    // this instance when it has been registered.
    super.registerIfEnabled(caches, ProgressCache.class);
  }

//--------------------------------------------------------------------------
}
