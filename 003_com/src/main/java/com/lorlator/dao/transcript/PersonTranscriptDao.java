/*
 * Caches transcript indexes and evicts them when the learning objects or transcripts they
 * reference change. When enabled, load subscribes the cache to both entity types. onChange then
 * treats a learning object key as a table column and a transcript key as a table row, and drops
 * every cached index whose table holds it.
 */
package com.lorlator.dao.transcript;

import com.google.common.collect.Sets;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheFactory;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.StoreCache;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PersonTranscriptDao extends StoreCache<TranscriptIndex> {

   public PersonTranscriptDao(ContextManager appContext, CacheFactory cacheSpec, int pageSize, int pages, boolean enabled) {
      super(appContext, cacheSpec, pageSize, pages, enabled, CacheConfig.PERSON_TRANSCRIPT);
   }

   @Override
   public void load(Connection connection, Map<Class<?>, Cache<?, ?>> cacheGroup) {
      // Adds itself to the group under Scope.class even when disabled; only the change
      // subscriptions depend on isEnabled.
      cacheGroup.put(Scope.class, this);
      if (this.isEnabled()) {
         this.register(CacheConfig.LEARNING_OBJECT);
         this.register(CacheConfig.TRANSCRIPT);
      }
   }

   @Override
   public void onChange(CacheConfig entity, Object key, Object value) {
      // For both handled entities the key must be a String, or the cast throws; only other
      // entities reach the base class handler.
      switch(entity) {
         case LEARNING_OBJECT:
            this.findKeysByColumn((String)key);
            break;
         case TRANSCRIPT:
            this.findKeysByRow((String)key);
            break;
         default:
            super.onChange(entity, key, value);
            return;
      }
   }

   // Evicts every cached transcript index that has the given row.
   public void findKeysByRow(String row) {
      // Matching keys are gathered first and removed after the scan, so the store is not changed
      // while its entries are iterated.
      Set<String> keys = Sets.newHashSet();
      Iterator keySet = this.store.entries().iterator();

      while(keySet.hasNext()) {
         Entry<String, TranscriptIndex> entry = (Entry)keySet.next();
         if (((TranscriptIndex)entry.getValue()).getTable().containsRow(row)) {
            keys.add(entry.getKey());
         }
      }

      this.removeAll(keys);
   }

   // Evicts every cached transcript index that has the given column.
   private void findKeysByColumn(String column) {
      // Same two-pass eviction as findKeysByRow, matched on a column instead of a row.
      Set<String> keys = Sets.newHashSet();
      Iterator it = this.store.entries().iterator();

      while(it.hasNext()) {
         Entry<String, TranscriptIndex> entry = (Entry)it.next();
         if (((TranscriptIndex)entry.getValue()).getTable().containsColumn(column)) {
            keys.add(entry.getKey());
         }
      }

      this.removeAll(keys);
   }
}
