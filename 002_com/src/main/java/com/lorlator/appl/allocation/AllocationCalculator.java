package com.lorlator.appl.allocation;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.manager.ManagerResult;
import com.lorlator.tree.RecordSource;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogEntry;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.catalog.CatalogRecord;
import com.lorlator.dao.course.CourseQuery;
import com.lorlator.training.instructor.CourseKey;
import com.lorlator.util.Elements;
import com.lorlator.util.RangeIndex;
import com.lorlator.util.Validate;
import com.lorlator.view.catalogviewer.CourseCatalogRenderer;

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

/**
 * Works out per-course allocation results and caches them per instance in results, so a key is
 * computed at most once unless a new calculator is built.
 */
public class AllocationCalculator {
   private Map<CourseKey, AllocationResult> results = Maps.newHashMap();
   private final Connection connection;
   private boolean forceRefresh = false;

   public AllocationCalculator(Connection connection) {
      this.connection = connection;
   }

   /**
    * Only affects status loading and whether resolveRequest reads the pending table; results
    * already cached are not recomputed.
    */
   public AllocationCalculator withForceRefresh() {
      this.forceRefresh = true;
      return this;
   }

   /**
    * Returns, for each key, the smallest free capacity across its catalog entries, or 9999 when
    * the key has no entries at all.
    */
   private final Map<String, Integer> computeRemaining(Collection<String> keys) {
      int[] flags = NavItem.flags();
      Map<String, Integer> result = Maps.newHashMap();
      // An empty or null key collection skips the lookup and returns an empty map.
      if (Validate.isEmpty(keys)) {
         return result;
      }
      Map<String, Map<String, CatalogEntry>> entries = (new CatalogLookup(this.connection)).lookupAll(keys);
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
               RangeIndex index = new RangeIndex(entry.getRecords());
               // Each range bucket is summed, so used is the heaviest overlapping load; e.g.
               // buckets summing to 3 and 5 with capacity 8 leave 3.
               ImmutableList<Integer> amounts = mapMaxCounts(index.getIntervalItems().values());
               int used = Validate.isEmpty(amounts) ? 0 : (Integer)Collections.max(amounts);
               // Records whose start equals their end may not show up in any range bucket, so they
               // are counted separately and the larger load wins.
               used = Math.max(used, maxSameTimestampCount(entry.getRecords()));
               // Clamped at zero so an overbooked entry reports no room rather than a negative
               // amount.
               remainders.add(Math.max(entry.getCapacity() - used, 0));
            } while(flags != null);
         }

         // 9999 stands for unlimited when nothing constrains the key.
         int remaining = Validate.isEmpty(remainders) ? 9999 : (Integer)Collections.min(remainders);
         result.put(key, remaining);
         if (flags == null) {
            break;
         }
      }

      return result;
   }

   /**
    * Sums counts of zero-length records sharing a start time and returns the largest sum; records
    * with a null start are ignored, and the result is 0 when none qualify.
    */
   private static int maxSameTimestampCount(List<CatalogRecord> records) {
      int[] flags = NavItem.flags();
      Map<Timestamp, Integer> map = Maps.newHashMap();
      Iterator<CatalogRecord> recordIterator = records.iterator();

      while(recordIterator.hasNext()) {
         CatalogRecord record = recordIterator.next();
         Timestamp start = (Timestamp)record.getPeriod().start.orNull();
         Timestamp end = (Timestamp)record.getPeriod().end.orNull();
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

   private static ImmutableList<Integer> mapMaxCounts(Collection<List<CatalogRecord>> records) {
      return FluentIterable.from(records).transform(new AmountListFunction()).toList();
   }

   /**
    * Converts references to course keys before delegating to getResults.
    */
   public Map<CourseKey, AllocationResult> fetchResults(Collection<CourseRef> keys) {
      return this.getResults(toTaskKeys(Lists.newArrayList(keys)));
   }

   /**
    * Returns results in the order of keys. Only uncached keys are loaded, and only active dynamic
    * ones need the catalog capacity query.
    */
   public Map<CourseKey, AllocationResult> getResults(Collection<CourseKey> keys) {
      int[] flags = NavItem.flags();
      Map<CourseKey, AllocationResult> results = Maps.newLinkedHashMap();
      if (!this.allCached(keys)) {
         Map<String, TaskStatus> statuses = this.loadStates(this.filterUncached(keys));
         List<String> needDynamic = Lists.newArrayList();
         Iterator<Map.Entry<String, TaskStatus>> entryIterator = statuses.entrySet().iterator();

         while(entryIterator.hasNext()) {
            Map.Entry<String, TaskStatus> entry = entryIterator.next();
            TaskStatus status = entry.getValue();
            if (status.isActive() && status.getMode() == AllocationMode.DYNAMIC) {
               needDynamic.add(entry.getKey());
            }

            if (flags == null) {
               break;
            }
         }

         Map<String, Integer> remaining = this.computeRemaining(needDynamic);
         // storeResults skips keys already cached, so passing the full key list is harmless.
         this.storeResults(keys, statuses, remaining);
      }

      Iterator<CourseKey> keyIterator = keys.iterator();

      while(keyIterator.hasNext()) {
         CourseKey key = keyIterator.next();
         results.put(key, this.results.get(key));
         if (flags == null) {
            break;
         }
      }

      return results;
   }

   public static List<CourseKey> toTaskKeys(List<CourseRef> keys) {
      return Lists.transform(keys, CourseFilter.TO_COURSE_KEY);
   }

   private Map<String, TaskStatus> loadStates(Collection<CourseKey> keys) {
      return new ConnectionProvider(this.connection).loadStatuses(keys, this.forceRefresh);
   }

   private Collection<CourseKey> filterUncached(Collection<CourseKey> keys) {
      return FluentIterable.from(keys).filter(new UncachedPredicate(this)).toList();
   }

   private boolean allCached(Collection<CourseKey> keys) {
      return this.results.keySet().containsAll(keys);
   }

   private void storeResults(Iterable<CourseKey> keys, Map<String, TaskStatus> statuses, Map<String, Integer> remaining) {
      int[] flags = NavItem.flags();
      Iterator<CourseKey> keyIterator = keys.iterator();

      while(keyIterator.hasNext()) {
         CourseKey key = keyIterator.next();
         if (this.isUncached(key)) {
            AllocationResult result = this.buildResult(key, statuses, remaining);
            this.results.put(key, result);
         }
         if (flags == null) {
            break;
         }
      }
   }

   /**
    * Shared with UncachedPredicate, which is why it is package-private.
    */
   boolean isUncached(CourseKey key) {
      return !this.allCached(ImmutableList.of(key));
   }

   private AllocationResult buildResult(CourseKey key, Map<String, TaskStatus> statuses, Map<String, Integer> remaining) {
      // Statuses are keyed by the key's column, not the full key.
      TaskStatus status = statuses.get(key.getColumn());
      int limit = this.computeLimit(key, remaining, status);
      int minimum = status != null ? status.getCount() : 0;
      boolean staffOnly = status != null && status.isCapped();
      return new AllocationResult(limit, staffOnly, minimum, status != null ? status.getUsed() : 0, status != null ? status.getPending() : 0, false);
   }

   /**
    * Dynamic mode uses catalog capacity; other active modes use count minus used; inactive or
    * missing status means 9999. A dynamic key missing from remaining would fail on unboxing.
    */
   private int computeLimit(CourseKey key, Map<String, Integer> remaining, TaskStatus status) {
      return status != null && status.isActive() ? (status.getMode() == AllocationMode.DYNAMIC ? (Integer)remaining.get(key.getColumn()) : status.getCount() - status.getUsed()) : 9999;
   }

   public Map<CourseKey, AllocationResult> fetchByHandles(Iterable<RecordSource<AllocationHandle>> nodes, Table<String, String, Integer> pending) {
      return this.fetchByRequests(FluentIterable.from(nodes).transform(AllocationRequest.TO_REQUEST), pending);
   }

   public Map<CourseKey, AllocationResult> fetchByRequests(Iterable<RecordSource<AllocationRequest>> nodes, Table<String, String, Integer> pending) {
      int[] flags = NavItem.flags();
      Map<CourseKey, AllocationResult> results = Maps.newHashMap();
      Iterator<RecordSource<AllocationRequest>> nodeIterator = nodes.iterator();

      while(nodeIterator.hasNext()) {
         RecordSource<AllocationRequest> rSource = nodeIterator.next();
         AllocationResult result = this.resolveRequest(rSource, pending);
         results.put(((AllocationRequest)rSource.record).getKey(), result);
         if (flags == null) {
            break;
         }
      }

      return results;
   }

   /**
    * Resolves a tree node recursively. Non-forced requests use their own stored status; forced
    * ones aggregate their child nodes.
    */
   private AllocationResult resolveRequest(RecordSource<AllocationRequest> rSource, Table<String, String, Integer> pending) {
      int[] flags = NavItem.flags();
      AllocationRequest request = rSource.record;
      CourseKey key = request.getKey();
      if (this.isUncached(key)) {
         if (!request.isForced()) {
            Map<CourseKey, AllocationResult> fetched = this.getResults(ImmutableList.of(key));
            AllocationResult result = fetched.get(key);
            this.results.put(key, result);
            if (flags != null) {
               return (AllocationResult)this.results.get(key);
            }
         }

         List<AllocationResult> children = this.collectChildren(rSource, pending);
         int used = 0;
         // The pending table is consulted only in force-refresh mode, keyed by the key's row and
         // column.
         if (pending != null && this.forceRefresh) {
            Integer value = (Integer)pending.get(key.getRow(), key.getColumn());
            if (value != null) {
               used = value;
            }
         }

         // Aggregate: tightest child limit, all children satisfied, and smallest child remaining;
         // the result is flagged true as derived.
         AllocationResult result = new AllocationResult(this.minLimit(children), this.allSatisfied(children), this.minRemaining(children), used, 0, true);
         this.results.put(key, result);
      }

      return (AllocationResult)this.results.get(key);
   }

   private List<AllocationResult> collectChildren(RecordSource<AllocationRequest> rSource, Table<String, String, Integer> pending) {
      int[] flags = NavItem.flags();
      List<AllocationResult> children = Lists.newArrayList();
      Iterator childIterator = rSource.children.iterator();

      while(childIterator.hasNext()) {
         RecordSource<AllocationRequest> child = (RecordSource)childIterator.next();
         // Only children marked as child requests take part; other nodes are skipped.
         if (((AllocationRequest)child.record).isChild()) {
            children.add(this.resolveRequest(child, pending));
         }

         if (flags == null) {
            break;
         }
      }

      return children;
   }

   /**
    * No children counts as satisfied.
    */
   private boolean allSatisfied(List<AllocationResult> children) {
      return Validate.isEmpty(children) || Elements.allTrue(Lists.transform(children, new SatisfiedFunction(this)));
   }

   private int minRemaining(List<AllocationResult> children) {
      // With no children the minimum is 0 while the limit defaults to 9999.
      if (Validate.isEmpty(children)) {
         return 0;
      } else {
         RemainingComparator comparator = new RemainingComparator(this);
         return ((AllocationResult)Collections.min(children, comparator)).getRemaining();
      }
   }

   private int minLimit(List<AllocationResult> children) {
      if (Validate.isEmpty(children)) {
         return 9999;
      } else {
         LimitComparator comparator = new LimitComparator(this);
         return ((AllocationResult)Collections.min(children, comparator)).getLimit();
      }
   }

   /**
    * Locked courses, other than HOME, are preloaded in one batch through getResults before each
    * key is resolved individually, so per-key resolution hits the cache.
    */
   public Map<CourseKey, AllocationResult> fetchForCollection(ContextManager af, Collection<CourseKey> keys, Table<String, String, Integer> pending) {
      Map<CourseKey, AllocationResult> results = new HashMap();
      int[] flags = NavItem.flags();
      ManagerResult wrapper = new ManagerResult((new CourseQuery(af, this.connection)).fetchCourses(keys.stream().map(CourseKey.TO_ID).collect(Collectors.toList())));
      Set<CourseKey> staffKeys = new HashSet();
      Iterator groupIterator = wrapper.getGroups().values().iterator();

      while(groupIterator.hasNext()) {
         Map<String, List<CourseItem>> subGroups = (Map)groupIterator.next();
         Iterator subGroupIterator = subGroups.values().iterator();

         while(subGroupIterator.hasNext()) {
            List<CourseItem> managerItems = (List)subGroupIterator.next();
            Iterator itemIterator = managerItems.iterator();

            while(itemIterator.hasNext()) {
               CourseItem item = (CourseItem)itemIterator.next();
               if (item.getStatus().isLocked() && item.getStatus() != NavItem.HOME) {
                  staffKeys.add(new CourseKey(item.getSubject(), item.getNumber()));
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

      this.getResults(staffKeys);
      Iterator<CourseKey> keyIterator = keys.iterator();

      while(keyIterator.hasNext()) {
         CourseKey key = keyIterator.next();
         results.putAll(this.loadSingle(pending, key, wrapper));
         if (flags == null) {
            break;
         }
      }

      return results;
   }

   private Map<CourseKey, AllocationResult> loadSingle(Table<String, String, Integer> pending, CourseKey key, ManagerResult wrapper) {
      RecordSource<AllocationRequest> instructorRequest = CourseCatalogRenderer.createInstructorItem(key, wrapper);
      return this.fetchByRequests(Collections.singleton(instructorRequest), pending);
   }
}
