/*
 * Computes schedule contexts (limits, usage and capacity) for enrollment keys and caches them per
 * calculator instance in the results map. getResults loads slot statuses for keys not yet cached
 * and computes remaining seats from catalog data for active DYNAMIC sections. It then stores one
 * context per key, which buildResult and computeLimit derive from the status. The request-tree
 * methods resolve a group recursively: primary items aggregate the contexts of their online
 * children, and other items fall back to getResults. fetchForCollection fills the cache in one
 * batch before resolving each key's group, and withForceRefresh must be called before any fetch
 * for it to take effect.
 */
package com.lorlator.appl.allocation;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.lorlator.appl.SessionKeys;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.manager.TransitiveDependencyIndex;
import com.lorlator.tree.ItemGroup;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogEntry;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.catalog.CatalogRecord;
import com.lorlator.dao.session.SessionCache;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.Elements;
import com.lorlator.util.RangeIndex;
import com.lorlator.util.Validate;
import com.lorlator.view.catalogviewer.AbstractCatalogRenderer;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AllocationCalculator {
   /**
    * Cache shared by every fetch method; entries are added but never removed, so an instance
    * returns the same context for a key on later calls whatever changes in the database.
    */
   private Map<EnrollmentKey, ScheduleContext> results = Maps.newHashMap();
   private final Connection connection;
   /**
    * Passed to the slot status query, and also decides whether pending usage counts are read in
    * resolveRequest.
    */
   private boolean forceRefresh = false;

   public AllocationCalculator(Connection connection) {
      this.connection = connection;
   }

   /**
    * Returns this so it can be chained after the constructor; nothing clears the flag again.
    */
   public AllocationCalculator withForceRefresh() {
      this.forceRefresh = true;
      return this;
   }

   /**
    * Returns, per section key, the smallest free count across that key's catalog entries. Each
    * entry's usage is the larger of its busiest interval-group total and its busiest
    * single-instant total. For example, an entry with count 10, interval totals 3 and 5 and an
    * instant total of 6 uses 6 and leaves 4; if a second entry leaves 1, the key gets 1.
    */
   private final Map<String, Integer> computeRemaining(Collection<String> keys) {
      int[] flags = NavItem.getFlags();
      Map<String, Integer> result = Maps.newHashMap();
      // No keys means no catalog query and an empty map.
      if (Validate.isEmpty(keys)) {
         return result;
      }
      Map<String, Map<String, CatalogEntry>> entries = (new CatalogLookup(this.connection)).findByIds(keys);
      Iterator<String> keyIterator = keys.iterator();

      while(keyIterator.hasNext()) {
         String key = keyIterator.next();
         Map<String, CatalogEntry> map = entries.get(key);
         List<Integer> remainders = Lists.newArrayList();
         if (map != null) {
            Iterator<CatalogEntry> entryIterator = map.values().iterator();

            do {
               if (!entryIterator.hasNext()) {
                  break;
               }

               CatalogEntry entry = entryIterator.next();
               // Groups the entry's records by interval so each group's counts can be summed by
               // AmountListFunction.
               RangeIndex index = new RangeIndex(entry.getEntries());
               ImmutableList<Integer> amounts = mapMaxCounts(index.getIntervalItems().values());
               int used = Validate.isEmpty(amounts) ? 0 : (Integer)Collections.max(amounts);
               // Records whose period starts and ends at the same timestamp are also totalled per
               // instant, and the larger usage wins.
               used = Math.max(used, maxSameTimestampCount(entry.getEntries()));
               // Clamped at zero, so an overbooked entry reports no room rather than a negative
               // figure.
               remainders.add(Math.max(entry.getCount() - used, 0));
            } while(flags != null);
         }

         // A key with no catalog entries, whether it is absent from the lookup or has an empty
         // map, gets 9999.
         int remaining = Validate.isEmpty(remainders) ? 9999 : (Integer)Collections.min(remainders);
         result.put(key, remaining);
         if (flags == null) {
            break;
         }
      }

      return result;
   }

   /**
    * Sums the counts of records with equal start and end per timestamp and returns the highest
    * sum, or 0 when no record has such a period; records with a missing start are skipped.
    */
   private static int maxSameTimestampCount(List<CatalogRecord> records) {
      int[] flags = NavItem.getFlags();
      Map<Timestamp, Integer> map = Maps.newHashMap();
      Iterator<CatalogRecord> recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         CatalogRecord record = recordIterator.next();
         Timestamp start = record.getPeriod().start.orNull();
         Timestamp end = record.getPeriod().end.orNull();
         if (start != null && start.equals(end)) {
            Integer sum = map.get(start);
            if (sum == null) {
               sum = 0;
            }

            map.put(start, sum + record.getCount());
         }
         if (flags == null) {
            break;
         }
      }

      return map.isEmpty() ? 0 : (Integer)Collections.max(map.values());
   }

   /**
    * Produces one summed count per record list, in the collection's iteration order, as an
    * immutable list.
    */
   private static ImmutableList<Integer> mapMaxCounts(Collection<List<CatalogRecord>> records) {
      return FluentIterable.from(records).transform(new AmountListFunction()).toList();
   }

   /**
    * Copies the sessions into a list before converting, since toTaskKeys returns a view that
    * converts lazily.
    */
   public Map<EnrollmentKey, ScheduleContext> fetchResults(Collection<CourseSession> keys) {
      return this.getResults(toTaskKeys(Lists.newArrayList(keys)));
   }

   /**
    * Fills the cache for any uncached keys, then returns the cached contexts in the order of the
    * given keys, with duplicate keys appearing once. When every key is already cached, including
    * when the collection is empty, no query runs.
    */
   public Map<EnrollmentKey, ScheduleContext> getResults(Collection<EnrollmentKey> keys) {
      int[] flags = NavItem.getFlags();
      Map<EnrollmentKey, ScheduleContext> results = Maps.newLinkedHashMap();
      if (!this.allCached(keys)) {
         // Statuses are keyed by section key string, the same key that buildResult and
         // computeLimit use for lookup.
         Map<String, SlotStatus> statuses = this.loadStates(this.filterUncached(keys));
         List<String> needDynamic = Lists.newArrayList();
         Iterator<Map.Entry<String, SlotStatus>> entryIterator = statuses.entrySet().iterator();

         while(entryIterator.hasNext()) {
            Map.Entry<String, SlotStatus> entry = entryIterator.next();
            SlotStatus status = entry.getValue();
            // Only active DYNAMIC sections need catalog-based remaining counts; the others take
            // their limit from the status alone.
            if (status.isActive() && status.getMode() == AllocationMode.DYNAMIC) {
               needDynamic.add(entry.getKey());
            }

            if (flags == null) {
               break;
            }
         }

         Map<String, Integer> remaining = this.computeRemaining(needDynamic);
         // Receives all keys, but storeResults skips those already cached, so existing entries are
         // not overwritten.
         this.storeResults(keys, statuses, remaining);
      }

      Iterator<EnrollmentKey> keyIterator = keys.iterator();

      while(keyIterator.hasNext()) {
         EnrollmentKey key = keyIterator.next();
         results.put(key, this.results.get(key));
         if (flags == null) {
            break;
         }
      }

      return results;
   }

   /**
    * Lists.transform returns a live view, so the conversion is applied again on each access.
    */
   public static List<EnrollmentKey> toTaskKeys(List<CourseSession> keys) {
      return Lists.transform(keys, SessionKeys.TO_KEY);
   }

   private Map<String, SlotStatus> loadStates(Collection<EnrollmentKey> keys) {
      return new SlotStatusQuery(this.connection).queryStatuses(keys, this.forceRefresh);
   }

   private Collection<EnrollmentKey> filterUncached(Collection<EnrollmentKey> keys) {
      return FluentIterable.from(keys).filter(key -> this.isUncached(key)).toList();
   }

   /**
    * containsAll is true for an empty collection.
    */
   private boolean allCached(Collection<EnrollmentKey> keys) {
      return this.results.keySet().containsAll(keys);
   }

   /**
    * Builds and caches a context only for keys not yet in the cache.
    */
   private void storeResults(Iterable<EnrollmentKey> keys, Map<String, SlotStatus> statuses, Map<String, Integer> remaining) {
      int[] flags = NavItem.getFlags();
      Iterator<EnrollmentKey> keyIterator = keys.iterator();

      while(keyIterator.hasNext()) {
         EnrollmentKey key = keyIterator.next();
         if (this.isUncached(key)) {
            ScheduleContext result = this.buildResult(key, statuses, remaining);
            this.results.put(key, result);
         }
         if (flags == null) {
            break;
         }
      }
   }

   /**
    * Read by the key filter of filterUncached.
    */
   boolean isUncached(EnrollmentKey key) {
      // The check is on the cache's key set, so a key stored with a null context still counts as
      // cached.
      return !this.allCached(ImmutableList.of(key));
   }

   /**
    * A key without a status gets limit 9999, is not staff-only, and has zero capacity, used and
    * spare. The final argument is false here and true for the aggregated contexts built in
    * resolveRequest.
    */
   private ScheduleContext buildResult(EnrollmentKey key, Map<String, SlotStatus> statuses, Map<String, Integer> remaining) {
      SlotStatus status = statuses.get(key.getSectionKey());
      int limit = this.computeLimit(key, remaining, status);
      int minimum = status != null ? status.getCapacity() : 0;
      boolean staffOnly = status != null && status.isLocked();
      return new ScheduleContext(limit, staffOnly, minimum, status != null ? status.getUsed() : 0, status != null ? status.getSpare() : 0, false);
   }

   private int computeLimit(EnrollmentKey key, Map<String, Integer> remaining, SlotStatus status) {
      // A missing or inactive status gives 9999, and a DYNAMIC status takes the precomputed
      // remaining value for its section. Any other mode gives capacity minus used, for example 30
      // and 12 give 18, with no clamp at zero.
      return status != null && status.isActive() ? (status.getMode() == AllocationMode.DYNAMIC ? (Integer)remaining.get(key.getSectionKey()) : status.getCapacity() - status.getUsed()) : 9999;
   }

   public Map<EnrollmentKey, ScheduleContext> fetchByHandles(Iterable<ItemGroup<EnrollmentHolder>> nodes, Table<String, String, Integer> pending) {
      return this.fetchByRequests(FluentIterable.from(nodes).transform(InstructorInfo.INFO_WRAPPER), pending);
   }

   /**
    * The results hold only the root key of each group; child contexts resolved along the way go
    * into the cache but are not returned.
    */
   public Map<EnrollmentKey, ScheduleContext> fetchByRequests(Iterable<ItemGroup<InstructorInfo>> nodes, Table<String, String, Integer> pending) {
      int[] flags = NavItem.getFlags();
      Map<EnrollmentKey, ScheduleContext> results = Maps.newHashMap();
      Iterator<ItemGroup<InstructorInfo>> nodeIterator = nodes.iterator();

      while(nodeIterator.hasNext()) {
         ItemGroup<InstructorInfo> rSource = nodeIterator.next();
         ScheduleContext result = this.resolveRequest(rSource, pending);
         results.put(rSource.item.getInstructor(), result);
         if (flags == null) {
            break;
         }
      }

      return results;
   }

   /**
    * Returns the cached context when present. Otherwise a non-primary request takes its context
    * from getResults, while a primary request is built from its resolved children and cached, so
    * shared subtrees are computed once.
    */
   private ScheduleContext resolveRequest(ItemGroup<InstructorInfo> rSource, Table<String, String, Integer> pending) {
      int[] flags = NavItem.getFlags();
      InstructorInfo request = rSource.item;
      EnrollmentKey key = request.getInstructor();
      if (this.isUncached(key)) {
         if (!request.isPrimary()) {
            Map<EnrollmentKey, ScheduleContext> fetched = this.getResults(ImmutableList.of(key));
            ScheduleContext result = fetched.get(key);
            this.results.put(key, result);
            if (flags != null) {
               return this.results.get(key);
            }
         }

         // Children are resolved before the parent so their contexts are available for
         // aggregation.
         List<ScheduleContext> children = this.collectChildren(rSource, pending);
         int used = 0;
         // Pending usage is read from the table by course and section key only when force refresh
         // is on; otherwise used stays 0.
         if (pending != null && this.forceRefresh) {
            Integer value = pending.get(key.getCourseKey(), key.getSectionKey());
            if (value != null) {
               used = value;
            }
         }

         // The limit is the start of the child that BuilderWrapper orders lowest, and the context
         // is enabled only if every child is enabled. The slack comes from the child that
         // SlackOrder orders lowest, so with no online children the values are 9999, true and 0.
         ScheduleContext result = new ScheduleContext(this.minLimit(children), this.allSatisfied(children), this.minRemaining(children), used, 0, true);
         this.results.put(key, result);
      }

      return this.results.get(key);
   }

   private List<ScheduleContext> collectChildren(ItemGroup<InstructorInfo> rSource, Table<String, String, Integer> pending) {
      int[] flags = NavItem.getFlags();
      List<ScheduleContext> children = Lists.newArrayList();
      Iterator childIterator = rSource.children.iterator();

      while(childIterator.hasNext()) {
         ItemGroup<InstructorInfo> child = (ItemGroup)childIterator.next();
         // Children that are not online are left out of the aggregation entirely.
         if (child.item.isOnline()) {
            children.add(this.resolveRequest(child, pending));
         }

         if (flags == null) {
            break;
         }
      }

      return children;
   }

   private boolean allSatisfied(List<ScheduleContext> children) {
      // An empty child list counts as satisfied.
      return Validate.isEmpty(children) || Elements.allTrue(Lists.transform(children, ScheduleContext::isEnabled));
   }

   private int minRemaining(List<ScheduleContext> children) {
      if (Validate.isEmpty(children)) {
         return 0;
      } else {
         SlackOrder comparator = new SlackOrder(this);
         return Collections.min(children, comparator).getSlack();
      }
   }

   private int minLimit(List<ScheduleContext> children) {
      if (Validate.isEmpty(children)) {
         return 9999;
      } else {
         BuilderWrapper comparator = new BuilderWrapper(this);
         return Collections.min(children, comparator).getStart();
      }
   }

   /**
    * Items of active modules, other than NONE, are preloaded in one batch through getResults before each
    * key is resolved individually, so per-key resolution hits the cache.
    */
   public Map<EnrollmentKey, ScheduleContext> fetchForCollection(ContextManager af, Collection<EnrollmentKey> keys, Table<String, String, Integer> pending) {
      Map<EnrollmentKey, ScheduleContext> results = new HashMap();
      int[] flags = NavItem.getFlags();
      // The dependency index is built from session cache tables for the mapped keys and reused for
      // every per-key group lookup below.
      TransitiveDependencyIndex wrapper = new TransitiveDependencyIndex((new SessionCache(af, this.connection)).getTables(keys.stream().map(EnrollmentKey.MAPPER).collect(Collectors.toList())));
      Set<EnrollmentKey> staffKeys = new HashSet();
      Iterator groupIterator = wrapper.getEntryMap().values().iterator();

      while(groupIterator.hasNext()) {
         Map<String, List<CourseItem>> subGroups = (Map)groupIterator.next();
         Iterator subGroupIterator = subGroups.values().iterator();

         while(subGroupIterator.hasNext()) {
            List<CourseItem> managerItems = (List)subGroupIterator.next();
            Iterator itemIterator = managerItems.iterator();

            while(itemIterator.hasNext()) {
               CourseItem item = (CourseItem)itemIterator.next();
               // Keys are collected into a set, so items sharing a course and section key are
               // fetched once.
               if (item.getModule().isActive() && item.getModule() != Module.NONE) {
                  staffKeys.add(new EnrollmentKey(item.getCourseKey(), item.getSectionKey()));
               }

               if (flags == null) {
                  break;
               }
            }

            if (flags == null) {
               break;
            }
         }

         if (flags == null) {
            break;
         }
      }

      // The returned map is discarded; the call only fills the cache.
      this.getResults(staffKeys);
      Iterator<EnrollmentKey> keyIterator = keys.iterator();

      while(keyIterator.hasNext()) {
         EnrollmentKey key = keyIterator.next();
         // Each key contributes its group's root context, and a later key with the same root
         // overwrites the earlier entry.
         results.putAll(this.loadSingle(pending, key, wrapper));
         if (flags == null) {
            break;
         }
      }

      return results;
   }

   private Map<EnrollmentKey, ScheduleContext> loadSingle(Table<String, String, Integer> pending, EnrollmentKey key, TransitiveDependencyIndex wrapper) {
      // Wraps the single group so fetchByRequests can resolve it with the shared pending table.
      ItemGroup<InstructorInfo> instructorRequest = AbstractCatalogRenderer.loadInstructorGroup(key, wrapper);
      return this.fetchByRequests(Collections.singleton(instructorRequest), pending);
   }
}
