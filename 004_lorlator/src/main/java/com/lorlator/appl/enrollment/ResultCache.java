package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.Module;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.tree.TreeNode;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.registration.RegistrationQuery;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.catalog.CatalogRecord;
import com.lorlator.dao.appl.catalog.CatalogRow;
import com.lorlator.appl.manager.RelationIndex;
import com.lorlator.tx.instructor.InstructorKey;
import com.lorlator.util.Indexing;
import com.lorlator.util.RecordGrouper;
import com.lorlator.util.Validate;
import com.lorlator.view.catalogviewer.CourseCatalogRenderer;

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
    private Map<InstructorKey, ReviewScore> results = Maps.newHashMap();
    private final Connection connection;
    private boolean refresh = false;

    public ResultCache(Connection connection) {
        this.connection = connection;
    }
    
    /**
     * Returns this so it can be chained after construction; once enabled, refresh cannot be turned
     * off and also affects state loading and composite expected values.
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
        Map<String, Map<Integer, CatalogRecord>> catalogStates = new CatalogLookup(connection).loadRecords(states);
        for (String state : states) {
            Map<Integer, CatalogRecord> records = catalogStates.get(state);
            List<Integer> scores = Lists.newArrayList();
            if (records != null) {
                for (CatalogRecord record : records.values()) {
                    Collection<List<CatalogRow>> catalogRows = new RecordGrouper<Integer, CatalogRow>(record.getRows()).group().values();
                    List<Integer> sums = toIntegerList(catalogRows);
                    // An empty grouping contributes 0, so only same-instant rows can then reduce
                    // the total.
                    int sumA = Validate.isEmpty(sums) ? 0 : Collections.max(sums);
                    int sumB = maxSameTimestampSum(record.getRows());
                    int sumRes = Math.max(sumA, sumB);
                    // Remaining value is the total minus the larger of the biggest grouped sum and
                    // the biggest same-instant sum, floored at zero; e.g. total 10, sums 7 and 12
                    // give 0, total 20 gives 8.
                    int value = Math.max(record.getTotal() - sumRes, 0);
                    scores.add(value);
                }
            }
            // A state with no loaded records, or only records with no rows to score, gets 9999,
            // the same value used for entries without a limit; otherwise the smallest per-record
            // remainder wins.
            values.put(state, Validate.isEmpty(scores) ? 9999 : Collections.min(scores));
        }
        return values;
    }
    
    // Largest summed count among rows whose start and end timestamps are equal, grouped by that timestamp.
    private static int maxSameTimestampSum(List<CatalogRow> list) {
        Map<Timestamp, Integer> map = Maps.newHashMap();
        for (CatalogRow row: list) {
            Timestamp start = row.getPeriod().start.orNull();
            Timestamp end = row.getPeriod().end.orNull();
            // Only zero-length periods count here; a missing start is skipped, and a missing end
            // never equals a present start.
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

    private static ImmutableList<Integer> toIntegerList(Collection<List<CatalogRow>> lists) {
        return FluentIterable.from(lists).transform(new SumFunction()).toList();
    }

    public Map<InstructorKey, ReviewScore> getResults(Collection<AssessmentItem> entries) {
        List<AssessmentItem> items = Lists.newArrayList(entries);
        List<InstructorKey> targets = ResultCache.transformTargets(items);
        return fetchResults(targets);
    }

    public Map<InstructorKey, ReviewScore> fetchResults(Collection<InstructorKey> targets) {
        Map<InstructorKey, ReviewScore> response = Maps.newLinkedHashMap();
        // The lookup is skipped only when every target is already cached; otherwise only the
        // uncached ones are queried, but all targets are answered from the cache below.
        if (!isCached(targets)) {
            Collection<InstructorKey> pending = filterPending(targets);
            Map<String, CachedValue> states = queryStates(pending);
            List<String> staticStates = Lists.newArrayList();
            for (Map.Entry<String, CachedValue> entry: states.entrySet()) {
                CachedValue value = entry.getValue();
                // Only limited entries of the dynamic kind need the record-based minimum; other
                // limited entries derive their value directly from count and required.
                if (value.hasLimit() && value.getKind() == ValueKind.DYNAMIC) {
                    staticStates.add(entry.getKey());
                }
            }
            Map<String, Integer> stateValues = minValuesByKey(staticStates);
            cacheEntries(targets, states, stateValues);
        }
        for (InstructorKey key: targets) {
            // A target whose state could not be built is still present as a key; the value is
            // whatever cacheEntries stored for it.
            response.put(key, results.get(key));
        }
        return response;
    }

    public static List<InstructorKey> transformTargets(List<AssessmentItem> entries) {
        return Lists.transform(entries, CatalogEntry.toInstructorKey);
    }

    private Map<String, CachedValue> queryStates(Collection<InstructorKey> pending) {
        return new EnrollmentLookup(connection).loadStates(pending, refresh);
    }

    private Collection<InstructorKey> filterPending(Collection<InstructorKey> targets) {
        return FluentIterable.from(targets).filter(new UncachedFilter(this)).toList();
    }

    private boolean isCached(Collection<InstructorKey> targets) {
        return results.keySet().containsAll(targets);
    }

    private void cacheEntries(Iterable<InstructorKey> targets, Map<String, CachedValue> states, Map<String, Integer> stateValues) {
        for (InstructorKey key: targets) {
            // Rechecked per key so entries cached earlier are never overwritten by this pass.
            if (isUncached(key)) {
                ReviewScore result = buildResult(key, states, stateValues);
                results.put(key, result);
            }
        }
    }

    private boolean isUncached(InstructorKey key) {
        return !isCached(ImmutableList.of(key));
    }

    private ReviewScore buildResult(InstructorKey key, Map<String, CachedValue> states, Map<String, Integer> values) {
        CachedValue state = states.get(key.getSectionId());
        int value = computeValue(key, values, state);
        int count = state != null ? state.getCount() : 0;
        boolean satisfied = state != null && state.isSatisfied();
        int reqCode = state != null ? state.getRequired() : 0;
        int extraCode = state != null ? state.getExtraCode() : 0;
        ReviewScore result = new ReviewScore(value, satisfied, count, reqCode, extraCode, false);
        return result;
    }

    private int computeValue(InstructorKey key, Map<String, Integer> values, CachedValue state) {
        int value;
        if (state != null && state.hasLimit()) {
            if (state.getKind() == ValueKind.DYNAMIC) {
                // Unboxing assumes minValuesByKey filled this section; that holds because
                // fetchResults passes every limited dynamic state to it before caching.
                value = values.get(key.getSectionId());
            } else {
                // May be negative when the count is below the required amount.
                value = state.getCount() - state.getRequired();
            }
        } else {
            // 9999 marks entries with no state or no limit, matching the empty-records case above.
            value = 9999;
        }
        return value;
    }

    public Map<InstructorKey, ReviewScore> getResultsFromItems(Iterable<TreeNode<ResultSource>> items, Table<String, String, Integer> providerTable) {
        Iterable<TreeNode<ResultItem>> nodes = FluentIterable.from(items).transform(ResultItem.fromSource);
        return getResultsByItem(nodes, providerTable);
    }

    public Map<InstructorKey, ReviewScore> getResultsByItem(Iterable<TreeNode<ResultItem>> items, Table<String, String, Integer> providerTable) {
        // This local map only holds the requested nodes; the shared cache is the field of the same
        // name, reached through this.results.
        Map<InstructorKey, ReviewScore> results = Maps.newHashMap();
        for (TreeNode<ResultItem> item: items) {
            ReviewScore result = resolveResult(item, providerTable);
            InstructorKey key = item.value.getKey();
            results.put(key, result);
        }
        return results;
    }

    private ReviewScore resolveResult(TreeNode<ResultItem> item, Table<String, String, Integer> providerTable) {
        ResultItem value = item.value;
        InstructorKey key = value.getKey();
        // Results are memoised per key, so a key shared by several tree nodes is resolved once and
        // later nodes reuse the first result, including composite ones.
        if (isUncached(key)) {
            if (!value.isComposite()) {
                ReviewScore result = fetchResults(ImmutableList.of(key)).get(key);
                this.results.put(key, result);
            } else {
                // Children are resolved first, recursively, so a composite's score is built from
                // already-cached child scores; excluded children are ignored entirely.
                List<ReviewScore> childScores = collectChildResults(item, providerTable);
                int expectedVal = 0;
                // The expected value from the provider table is used only in refresh mode;
                // otherwise composites always carry 0.
                if (providerTable != null && refresh) {
                    Integer value2 = providerTable.get(key.getCourseId(), key.getSectionId());
                    if (value2 != null) {
                        expectedVal = value2;
                    }
                }
                // A composite with no included children gets value 9999, is satisfied, and has
                // count 0.
                ReviewScore result = new ReviewScore(minChildValue(childScores), allSatisfy(childScores),
                    minChildCount(childScores), expectedVal, 0, true);
                this.results.put(key, result);
            }
        }
        return this.results.get(key);
    }

    private List<ReviewScore> collectChildResults(TreeNode<ResultItem> item, Table<String, String, Integer> providerTable) {
        List<ReviewScore> childScores = Lists.newArrayList();
        for (TreeNode<ResultItem> child: item.children) {
            if (child.value.isIncluded()) {
                childScores.add(resolveResult(child, providerTable));
            }
        }
        return childScores;
    }

    private boolean allSatisfy(List<ReviewScore> values) {
        // An empty list counts as satisfied, so a composite without included children never
        // blocks.
        return Validate.isEmpty(values) || Indexing.allTrue(Lists.transform(values, new SatisfiedFunction(this)));
    }

    private int minChildCount(List<ReviewScore> values) {
        return Validate.isEmpty(values) ? 0 : Collections.min(values, new CountComparator(this)).getCount();
    }

    private int minChildValue(List<ReviewScore> values) {
        return Validate.isEmpty(values) ? 9999 :
            Collections.min(values, new ValueComparator(this)).getValue();
    }

    public Map<InstructorKey, ReviewScore> fetchResultsForAccount(ContextManager context, Collection<InstructorKey> targets, Table<String, String, Integer> providerTable) {
        Map<InstructorKey, ReviewScore> response = new HashMap<InstructorKey, ReviewScore>();
        RegistrationQuery query = new RegistrationQuery(context, connection);
        RelationIndex index = new RelationIndex(query.loadEntries(
                targets.stream().map(InstructorKey.toKey).collect(Collectors.toList())));
        Set<InstructorKey> pending = new HashSet<InstructorKey>();
        for (Map<String, List<ChargeItem>> items: index.groups().values()) {
            for (List<ChargeItem> i: items.values()) {
                for (ChargeItem item: i) {
                    // Read-only, non-guest items are prefetched in one batch so the per-target
                    // tree resolution below finds their leaves already cached.
                    if (item.getMode().isDeprecated() && !Module.ROOT.equals(item.getMode())) {
                        pending.add(new InstructorKey(item.getCourseId(), item.getSectionId()));
                    }
                }
            }
        }
        // The returned map is discarded; the call is made only to populate the cache.
        fetchResults(pending);
        for (InstructorKey target: targets) {
            // Each target contributes only its root entry, since getResultsByItem is given a
            // single node.
            response.putAll(fetchResultFor(providerTable, target, index));
        }
        return response;
    }

    private Map<InstructorKey, ReviewScore> fetchResultFor(Table<String, String, Integer> providerTable, InstructorKey key, RelationIndex index) {
        TreeNode<ResultItem> item = CourseCatalogRenderer.buildInstructorEntry(key, index);
        Map<InstructorKey, ReviewScore> result = getResultsByItem(Collections.singleton(item), providerTable);
        return result;
    }

    static boolean checkUncached(ResultCache cache, InstructorKey key) {
        return cache.isUncached(key);
    }
}
