package com.lorlator.appl.language;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.lorlator.util.Pair;

/**
 * Passes the (course id, bundle id) pairs whose bundle details were not found among the cached ones.
 */
final class NotCachedFilter implements Predicate<Pair<String, String>>
{
   final AbstractLanguageManager<?, ?> owner;
   private final ImmutableMap<String, ActionMetadata> cached;

   NotCachedFilter(AbstractLanguageManager<?, ?> owner, ImmutableMap<String, ActionMetadata> cached)
   {
      this.owner = owner;
      this.cached = cached;
   }

   @Override
   public boolean apply(Pair<String, String> idPair)
   {
      // Only the bundle id (second) is checked against the cache, and the course id plays no part.
      // A pair whose bundle is cached is dropped.
      return !cached.containsKey(idPair.second);
   }
}
