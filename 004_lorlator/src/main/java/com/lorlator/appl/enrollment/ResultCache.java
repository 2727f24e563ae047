/*
 * Computes and memoizes a ScheduleContext per EnrollmentKey from slot statuses and catalog records
 * read over one JDBC connection. fetchResults finds keys with no stored result, queries their
 * statuses in one batch, computes per-section minimum values for active DYNAMIC statuses from
 * catalog records, and stores a context for each new key. The tree entry points walk ItemGroup
 * hierarchies: non-primary nodes go through fetchResults, and primary nodes combine the results of
 * their online children recursively. The results map is shared by every method and nothing here
 * removes entries, so later calls reuse earlier answers.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.Module;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.allocation.InstructorInfo;
import com.lorlator.appl.allocation.ScheduleContext;
import com.lorlator.appl.allocation.SlotStatus;
import com.lorlator.appl.allocation.SlotStatusQuery;
import com.lorlator.appl.allocation.AllocationMode;
import com.lorlator.appl.allocation.BuilderWrapper;
import com.lorlator.appl.allocation.EnrollmentHolder;
import com.lorlator.appl.allocation.SlackOrder;
import com.lorlator.appl.allocation.TotalCountFunction;
import com.lorlator.tree.ItemGroup;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.session.SessionCache;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.catalog.CatalogRecord;
import com.lorlator.appl.manager.TransitiveDependencyIndex;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.Indexing;
import com.lorlator.util.RangeIndex;
import com.lorlator.util.Validate;
import com.lorlator.view.catalogviewer.AbstractCatalogRenderer;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ResultCache {
    /**
     * Memo of every computed context, keyed by EnrollmentKey; both the flat and the tree paths
     * write here, and a key once present is never recomputed.
     */
    private Map<EnrollmentKey, ScheduleContext> results = Maps.newHashMap();
    private final Connection connection;
    /**
     * Passed to each status query and also gates the providerTable lookup for primary nodes, so it
     * only affects fetches made after enableRefresh.
     */
    private boolean refresh = false;

    public ResultCache(Connection connection) {
        this.connection = connection;
    }
    
    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ResultCache enableRefresh() {
        this.refresh = true;
        return this;
    }

    // 9999 is used when a key has no records.
    private Map<String, Integer> minValuesByKey(Collection<String> states) {
        Map<String, Integer> values = Maps.newHashMap();
        if (Validate.isEmpty(states))
            return values;
        // Loads all requested states in one lookup; a state missing from the returned map gets no
        // scores and falls through to the 9999 default below.
        Map<String, Map<String, com.lorlator.dao.appl.catalog.CatalogEntry>> catalogStates = new CatalogLookup(connection).findByIds(states);
        for (String state : states) {
            Map<String, com.lorlator.dao.appl.catalog.CatalogEntry> records = catalogStates.get(state);
            List<Integer> scores = Lists.newArrayList();
            if (records != null) {
                for (com.lorlator.dao.appl.catalog.CatalogEntry record : records.values()) {
                    // Per record, the reserved amount is the larger of the biggest interval total
                    // and the biggest same-instant total, and the remainder is clamped at zero.
                    // Example: count 10, interval totals [3, 5] and same-instant total 7 give 10 -
                    // 7 = 3; with count 4 the result is 0.
                    Collection<List<CatalogRecord>> catalogRows = new RangeIndex(record.getEntries()).getIntervalItems().values();
                    List<Integer> sums = toIntegerList(catalogRows);
                    int sumA = Validate.isEmpty(sums) ? 0 : Collections.max(sums);
                    int sumB = maxSameTimestampSum(record.getEntries());
                    int sumRes = Math.max(sumA, sumB);
                    int value = Math.max(record.getCount() - sumRes, 0);
                    scores.add(value);
                }
            }
            // The key's value is the smallest remainder across its records.
            values.put(state, Validate.isEmpty(scores) ? 9999 : Collections.min(scores));
        }
        return values;
    }
    
    // Largest summed count among rows whose start and end timestamps are equal, grouped by that timestamp.
    private static int maxSameTimestampSum(List<CatalogRecord> list) {
        Map<Timestamp, Integer> map = Maps.newHashMap();
        for (CatalogRecord row: list) {
            Timestamp start = row.getPeriod().start.orNull();
            Timestamp end = row.getPeriod().end.orNull();
            // Only rows with a known start equal to their end are summed; open or ranged periods
            // are ignored here because the interval totals above cover them. Example: two rows at
            // the same instant with counts 2 and 3 give 5.
            if (start != null && start.equals(end)) {
                Integer count = map.get(start);
                if (count == null) {
                    count = 0;
                }
                map.put(start, count + row.getCount());
            }
        }
        if (map.isEmpty())
            return 0;
        return Collections.max(map.values());
    }

    /**
     * Each list becomes one integer via TotalCountFunction, so the result has one entry per
     * interval group.
     */
    private static ImmutableList<Integer> toIntegerList(Collection<List<CatalogRecord>> lists) {
        return FluentIterable.from(lists).transform(new TotalCountFunction()).toList();
    }

    public Map<EnrollmentKey, ScheduleContext> getResults(Collection<AssessmentItem> entries) {
        // Copying into a list fixes the order that the returned map follows.
        List<AssessmentItem> items = Lists.newArrayList(entries);
        List<EnrollmentKey> targets = ResultCache.transformTargets(items);
        return fetchResults(targets);
    }

    public Map<EnrollmentKey, ScheduleContext> fetchResults(Collection<EnrollmentKey> targets) {
        // A linked map keeps the caller's target order in the response.
        Map<EnrollmentKey, ScheduleContext> response = Maps.newLinkedHashMap();
        // If every target is already stored, no query runs; an empty target collection counts as
        // cached and yields an empty map.
        if (!isCached(targets)) {
            // Only uncached keys are sent to the status query, but cacheEntries below still walks
            // all targets and skips the stored ones.
            Collection<EnrollmentKey> pending = filterPending(targets);
            Map<String, SlotStatus> states = queryStates(pending);
            List<String> staticStates = Lists.newArrayList();
            for (Map.Entry<String, SlotStatus> entry: states.entrySet()) {
                SlotStatus value = entry.getValue();
                // Only active DYNAMIC statuses need catalog-derived values; other modes are
                // computed from capacity and usage in computeValue.
                if (value.isActive() && value.getMode() == AllocationMode.DYNAMIC) {
                    staticStates.add(entry.getKey());
                }
            }
            Map<String, Integer> stateValues = minValuesByKey(staticStates);
            cacheEntries(targets, states, stateValues);
        }
        for (EnrollmentKey key: targets) {
            // Every target has an entry by now, either from an earlier call or from cacheEntries.
            response.put(key, results.get(key));
        }
        return response;
    }

    public static List<EnrollmentKey> transformTargets(List<AssessmentItem> entries) {
        // Guava returns a lazy view, so the key function runs again each time the list is
        // iterated.
        return Lists.transform(entries, CatalogEntry.toInstructorKey);
    }

    private Map<String, SlotStatus> queryStates(Collection<EnrollmentKey> pending) {
        return new SlotStatusQuery(connection).queryStatuses(pending, refresh);
    }

    private Collection<EnrollmentKey> filterPending(Collection<EnrollmentKey> targets) {
        // toList copies the filtered keys, so the filter is evaluated before any new results are
        // stored.
        return FluentIterable.from(targets).filter(new UncachedFilter(this)).toList();
    }

    private boolean isCached(Collection<EnrollmentKey> targets) {
        // The results map is consulted by key equality; duplicate targets are harmless.
        return results.keySet().containsAll(targets);
    }

    private void cacheEntries(Iterable<EnrollmentKey> targets, Map<String, SlotStatus> states, Map<String, Integer> stateValues) {
        for (EnrollmentKey key: targets) {
            if (isUncached(key)) {
                ScheduleContext result = buildResult(key, states, stateValues);
                results.put(key, result);
            }
        }
    }

    private boolean isUncached(EnrollmentKey key) {
        return !isCached(ImmutableList.of(key));
    }

    private ScheduleContext buildResult(EnrollmentKey key, Map<String, SlotStatus> states, Map<String, Integer> values) {
        // Statuses are looked up by section key; a missing status yields value 9999 and zero or
        // false for every other field.
        SlotStatus state = states.get(key.getSectionKey());
        int value = computeValue(key, values, state);
        int count = state != null ? state.getCapacity() : 0;
        boolean satisfied = state != null && state.isLocked();
        int reqCode = state != null ? state.getUsed() : 0;
        int extraCode = state != null ? state.getSpare() : 0;
        return new ScheduleContext(value, satisfied, count, reqCode, extraCode, false);
    }

    private int computeValue(EnrollmentKey key, Map<String, Integer> values, SlotStatus state) {
        int value;
        if (state != null && state.isActive()) {
            if (state.getMode() == AllocationMode.DYNAMIC) {
                // This section key was included in the DYNAMIC list built from the same statuses,
                // so the map holds a value for it.
                value = values.get(key.getSectionKey());
            } else {
                // Non-dynamic active slots use remaining capacity directly, e.g. capacity 30 with
                // 12 used gives 18.
                value = state.getCapacity() - state.getUsed();
            }
        } else {
            value = 9999;
        }
        return value;
    }

    public Map<EnrollmentKey, ScheduleContext> getResultsFromItems(Iterable<ItemGroup<EnrollmentHolder>> items, Table<String, String, Integer> providerTable) {
        Iterable<ItemGroup<InstructorInfo>> nodes = FluentIterable.from(items).transform(InstructorInfo.INFO_WRAPPER);
        return getResultsByItem(nodes, providerTable);
    }

    public Map<EnrollmentKey, ScheduleContext> getResultsByItem(Iterable<ItemGroup<InstructorInfo>> items, Table<String, String, Integer> providerTable) {
        // The local map collects only this call's keys; resolveResult also fills the shared cache
        // field.
        Map<EnrollmentKey, ScheduleContext> results = Maps.newHashMap();
        for (ItemGroup<InstructorInfo> item: items) {
            ScheduleContext result = resolveResult(item, providerTable);
            EnrollmentKey key = item.item.getInstructor();
            results.put(key, result);
        }
        return results;
    }

    private ScheduleContext resolveResult(ItemGroup<InstructorInfo> item, Table<String, String, Integer> providerTable) {
        InstructorInfo value = item.item;
        EnrollmentKey key = value.getInstructor();
        // Stored keys are returned as is, so a subtree under an already-resolved primary node is
        // not revisited.
        if (isUncached(key)) {
            if (!value.isPrimary()) {
                // Non-primary nodes take the flat path, which queries this single key if it is not
                // yet stored.
                ScheduleContext result = fetchResults(ImmutableList.of(key)).get(key);
                this.results.put(key, result);
            } else {
                List<ScheduleContext> childScores = collectChildResults(item, providerTable);
                int expectedVal = 0;
                // The expected value is read from providerTable only when refresh is on, using
                // course key as row and section key as column; otherwise it stays 0.
                if (providerTable != null && refresh) {
                    Integer value2 = providerTable.get(key.getCourseKey(), key.getSectionKey());
                    if (value2 != null) {
                        expectedVal = value2;
                    }
                }
                // A primary node takes the smallest value and slack among its online children and
                // is satisfied only if all of them are.
                ScheduleContext result = new ScheduleContext(minChildValue(childScores), allSatisfy(childScores),
                    minChildCount(childScores), expectedVal, 0, true);
                this.results.put(key, result);
            }
        }
        return this.results.get(key);
    }

    private List<ScheduleContext> collectChildResults(ItemGroup<InstructorInfo> item, Table<String, String, Integer> providerTable) {
        List<ScheduleContext> childScores = Lists.newArrayList();
        for (ItemGroup<InstructorInfo> child: item.children) {
            // Children that are not online are left out of the combined result.
            if (child.item.isOnline()) {
                childScores.add(resolveResult(child, providerTable));
            }
        }
        return childScores;
    }

    private boolean allSatisfy(List<ScheduleContext> values) {
        // No children counts as satisfied.
        return Validate.isEmpty(values) || Indexing.allTrue(Lists.transform(values, new SatisfiedFunction(this)));
    }

    private int minChildCount(List<ScheduleContext> values) {
        // No children gives a slack of 0, while minChildValue gives 9999 for the same case.
        return Validate.isEmpty(values) ? 0 : Collections.min(values, new SlackOrder(this)).getSlack();
    }

    private int minChildValue(List<ScheduleContext> values) {
        return Validate.isEmpty(values) ? 9999 :
            Collections.min(values, new BuilderWrapper(this)).getStart();
    }

    public Map<EnrollmentKey, ScheduleContext> fetchResultsForAccount(ContextManager context, Collection<EnrollmentKey> targets, Table<String, String, Integer> providerTable) {
        Map<EnrollmentKey, ScheduleContext> response = new HashMap<EnrollmentKey, ScheduleContext>();
        SessionCache query = new SessionCache(context, connection);
        TransitiveDependencyIndex index = new TransitiveDependencyIndex(query.getTables(
                targets.stream().map(EnrollmentKey.MAPPER).collect(Collectors.toList())));
        Set<EnrollmentKey> pending = new HashSet<EnrollmentKey>();
        // Collects every course item whose module is deprecated, excluding the ROOT module, so
        // they are all fetched in one batch before the per-target tree walks.
        for (Map<String, List<CourseItem>> items: index.getEntryMap().values()) {
            for (List<CourseItem> i: items.values()) {
                for (CourseItem item: i) {
                    if (item.getModule().isDeprecated() && !Module.ROOT.equals(item.getModule())) {
                        pending.add(new EnrollmentKey(item.getCourseKey(), item.getSectionKey()));
                    }
                }
            }
        }
        // The return value is discarded; the call only fills the cache so the tree walks below
        // find these keys stored.
        fetchResults(pending);
        for (EnrollmentKey target: targets) {
            // Results from later targets overwrite earlier ones for any shared key.
            response.putAll(fetchResultFor(providerTable, target, index));
        }
        return response;
    }

    private Map<EnrollmentKey, ScheduleContext> fetchResultFor(Table<String, String, Integer> providerTable, EnrollmentKey key, TransitiveDependencyIndex index) {
        // Builds the target's item tree from the dependency index, then resolves it as a
        // one-element item list.
        ItemGroup<InstructorInfo> item = AbstractCatalogRenderer.loadInstructorGroup(key, index);
        return getResultsByItem(Collections.singleton(item), providerTable);
    }

    static boolean checkUncached(ResultCache cache, EnrollmentKey key) {
        return cache.isUncached(key);
    }

    // Keeps the keys the given cache holds no result for yet, so only those are queried.
    static final class UncachedFilter implements com.google.common.base.Predicate<EnrollmentKey> {
        private final ResultCache cache;

        UncachedFilter(ResultCache cache) {
            this.cache = cache;
        }

        @Override
        public boolean apply(EnrollmentKey key) {
            // Reads the cache at call time, so keys stored later in the same pass are not seen by
            // an already-built filtered list.
            return checkUncached(cache, key);
        }
    }
}
