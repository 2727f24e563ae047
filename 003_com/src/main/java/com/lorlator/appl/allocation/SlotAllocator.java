/*
 * Works out a ScheduleContext per enrollment key and caches it, holding a session's remaining
 * seats, capacity, usage and lock state. Flat lookups go through resolveResults, which queries
 * statuses only for keys missing from resultStore. For active sessions in DYNAMIC mode it derives
 * remaining seats from catalog records via fetchMinRemaining. Tree lookups, through resolveQueue
 * and its callers, walk ItemGroup nodes depth first: they resolve non-primary nodes as flat
 * lookups and roll primary nodes up from their online children. Every result stays in resultStore
 * for the life of the instance, and activate sets a flag that is passed to the status query and
 * turns on held-seat lookup in tree nodes.
 */
package com.lorlator.appl.allocation;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.lorlator.tree.ItemGroup;
import com.lorlator.appl.SessionKeys;
import com.lorlator.appl.manager.TransitiveDependencyIndex;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SlotAllocator {
    private final Connection jdbcConn;
    /**
     * False until activate is called; it is passed to SlotStatusQuery and gates reading held seats
     * in resolveNode.
     */
    private boolean flagActive;

    /**
     * Cache of every resolved key; entries are never removed, so a key resolved once keeps its
     * first result for this instance.
     */
    private Map<EnrollmentKey, ScheduleContext> resultStore = Maps.newHashMap();

    public SlotAllocator(Connection enrollmentHandle) {
        jdbcConn = enrollmentHandle;
        flagActive = false;
    }


    /**
     * Returns this so it can be chained after the constructor; results cached before this call
     * keep the values computed with the flag off.
     */
    public SlotAllocator activate() {
        flagActive = true;
        return this;
    }

    /**
     * Gives each section the smallest remaining-seat figure over its catalog entries; each figure
     * is the entry's count minus its worst overlap.
     */
    private Map<String, Integer> fetchMinRemaining(Collection<String> sectionKeys) {
        // Empty input returns early without creating a CatalogLookup.
        if (Validate.isEmpty(sectionKeys)) return Maps.newHashMap();
        Map<String, Integer> result = Maps.newHashMap();
        CatalogLookup catalogLookup = new CatalogLookup(jdbcConn);
        Map<String, Map<String, CatalogEntry>> courseSessions = catalogLookup.findByIds(sectionKeys);
        for (String section : sectionKeys) {
            Map<String, CatalogEntry> row = courseSessions.get(section);
            List<Integer> candidates = Lists.newArrayList();
            if (row != null) {
                for (CatalogEntry record : row.values()) {
                    RangeIndex index = new RangeIndex(record.getEntries());
                    ImmutableList<Integer> distributed = sumPerGroup(index.getIntervalItems().values());
                    int sharedOverlap = Validate.isEmpty(distributed) ? 0 : Collections.max(distributed);
                    int simultaneous = maxSameTimeCount(record.getEntries());
                    int overlapping = Math.max(sharedOverlap, simultaneous);
                    // Overlap is the larger of the biggest per-interval total and the biggest
                    // same-instant total. Example: count 10, interval totals [3, 6], instant total
                    // 4 gives overlapping 6 and available 4; count 5 with overlapping 6 gives 0,
                    // not -1.
                    int available = Math.max(record.getCount() - overlapping, 0);
                    candidates.add(available);
                }
            }
            // Sections missing from the lookup, or with an empty row, get 9999; otherwise the
            // tightest catalog entry wins.
            result.put(section, Validate.isEmpty(candidates) ? 9999 : Collections.min(candidates));
        }
        return result;
    }

    /**
     * Only records whose start equals their end count; open or distinct bounds are ignored.
     * Example: two records at instant T1 with counts 2 and 3 and one at T2 with count 4 give
     * max(5, 4) = 5.
     */
    private static int maxSameTimeCount(List<CatalogRecord> entries) {
        Map<Timestamp, Integer> bySlot = Maps.newHashMap();
        for (CatalogRecord entry : entries) {
            Timestamp start = entry.getPeriod().start.orNull();
            Timestamp end = entry.getPeriod().end.orNull();
            if (start != null && start.equals(end)) {
                Integer current = bySlot.get(start);
                // The first record at an instant starts from 0.
                current = current == null ? 0 : current;
                bySlot.put(start, current + entry.getCount());
            }
        }
        return bySlot.isEmpty() ? 0 : Collections.max(bySlot.values());
    }

    /**
     * One total per group, in the group collection's iteration order.
     */
    private static ImmutableList<Integer> sumPerGroup(Collection<List<CatalogRecord>> groups) {
        return FluentIterable.from(groups).transform(new TotalCountFunction()).toList();
    }

    /**
     * Converts sessions to keys with SessionKeys.TO_KEY and resolves them as one flat batch.
     */
    public Map<EnrollmentKey, ScheduleContext> resolveAll(Collection<CourseSession> items) {
        return resolveResults(mapKeys(Lists.newArrayList(items)));
    }

    /**
     * Returns a map in the order of refs. When any key is missing, statuses are fetched only for
     * uncached keys, and catalog minima only for the active DYNAMIC sections among them.
     */
    public Map<EnrollmentKey, ScheduleContext> resolveResults(Collection<EnrollmentKey> refs) {
        Map<EnrollmentKey, ScheduleContext> out = Maps.newLinkedHashMap();
        // The whole batch is skipped when every key is cached, which includes an empty refs.
        if (!isCached(refs)) {
            Collection<EnrollmentKey> toLoad = filterUnseen(refs);
            Map<String, SlotStatus> statuses = fetchStatuses(toLoad);
            Collection<String> dynamicKeys = Lists.newArrayList();
            for (Map.Entry<String, SlotStatus> e : statuses.entrySet()) {
                SlotStatus s = e.getValue();
                if (s.isActive() && s.getMode() == AllocationMode.DYNAMIC) {
                    dynamicKeys.add(e.getKey());
                }
            }
            Map<String, Integer> minimums = fetchMinRemaining(dynamicKeys);
            // Passes the full refs; cacheAll skips the ones already stored.
            cacheAll(refs, statuses, minimums);
        }
        for (EnrollmentKey ref : refs) {
            // Values come straight from resultStore, so every caller of a key gets the same
            // ScheduleContext instance.
            out.put(ref, resultStore.get(ref));
        }
        return out;
    }

    /**
     * Lists.transform returns a lazy view, so later changes to backlog show through; resolveAll
     * passes a fresh copy.
     */
    public static List<EnrollmentKey> mapKeys(List<CourseSession> backlog) {
        return Lists.transform(backlog, SessionKeys.TO_KEY);
    }

    private Map<String, SlotStatus> fetchStatuses(Collection<EnrollmentKey> refs) {
        SlotStatusQuery query = new SlotStatusQuery(jdbcConn);
        return query.queryStatuses(refs, flagActive);
    }

    /**
     * Keeps, in order, the keys not yet in resultStore, as an immutable list.
     */
    private Collection<EnrollmentKey> filterUnseen(Collection<EnrollmentKey> all) {
        return FluentIterable.from(all).filter(new UncachedPredicate(this)).toList();
    }

    /**
     * True for an empty collection.
     */
    private boolean isCached(Collection<EnrollmentKey> refs) {
        return resultStore.keySet().containsAll(refs);
    }

    private void cacheAll(Iterable<EnrollmentKey> refs, Map<String, SlotStatus> snapshots, Map<String, Integer> minima) {
        for (EnrollmentKey ref : refs) {
            // Rechecked per key so a key repeated in refs is built and stored once.
            if (isUncached(ref)) {
                ScheduleContext built = buildResult(ref, snapshots, minima);
                resultStore.put(ref, built);
            }
        }
    }

    /**
     * Wraps one key in a list to reuse isCached.
     */
    private boolean isUncached(EnrollmentKey ref) {
        return !isCached(ImmutableList.of(ref));
    }

    /**
     * Status is looked up by section key alone, so keys sharing a section share a status. A
     * missing status gives zeros, closed false and start 9999, and flat results always have
     * collapsed false.
     */
    private ScheduleContext buildResult(EnrollmentKey ref, Map<String, SlotStatus> snapshots, Map<String, Integer> minima) {
        SlotStatus status = snapshots.get(ref.getSectionKey());
        int start = computeRemaining(ref, minima, status);
        int capacity = status != null ? status.getCapacity() : 0;
        boolean closed = status != null && status.isLocked();
        int occupied = status != null ? status.getUsed() : 0;
        int vacant = status != null ? status.getSpare() : 0;
        boolean collapsed = false;
        return new ScheduleContext(start, closed, capacity, occupied, vacant, collapsed);
    }

    /**
     * Start is 9999 when there is no status or it is inactive, the catalog minimum in DYNAMIC
     * mode, and otherwise capacity minus used (e.g. 30 - 12 = 18). The DYNAMIC branch expects a
     * minima entry for the section, which resolveResults fetches for every active DYNAMIC section.
     */
    private int computeRemaining(EnrollmentKey ref, Map<String, Integer> minima, SlotStatus snapshot) {
        int start;
        if (snapshot == null || !snapshot.isActive()) start = 9999;
        else if (snapshot.getMode() == AllocationMode.DYNAMIC) start = minima.get(ref.getSectionKey());
        else start = snapshot.getCapacity() - snapshot.getUsed();
        return start;
    }

    /**
     * Wraps each holder node with InstructorInfo.INFO_WRAPPER and resolves the results as trees.
     */
    public Map<EnrollmentKey, ScheduleContext> resolveFromHandles(Iterable<ItemGroup<EnrollmentHolder>> graph, Table<String, String, Integer> heldEnrolls) {
        return resolveQueue(FluentIterable.from(graph).transform(InstructorInfo.INFO_WRAPPER), heldEnrolls);
    }

    /**
     * The result holds only the root of each tree, keyed by its instructor key; child results are
     * cached but not returned, and a later root with an equal key replaces the earlier one.
     */
    public Map<EnrollmentKey, ScheduleContext> resolveQueue(Iterable<ItemGroup<InstructorInfo>> graph, Table<String, String, Integer> heldEnrolls) {
        Map<EnrollmentKey, ScheduleContext> final_ = Maps.newHashMap();
        for (ItemGroup<InstructorInfo> root : graph) {
            ScheduleContext rolled = resolveNode(root, heldEnrolls);
            final_.put(root.item.getInstructor(), rolled);
        }
        return final_;
    }

    /**
     * A cached key returns at once, a non-primary node resolves as a single-key flat batch, and a
     * primary node is built from its online children before being cached.
     */
    private ScheduleContext resolveNode(ItemGroup<InstructorInfo> node, Table<String, String, Integer> heldEnrolls) {
        InstructorInfo info = node.item;
        EnrollmentKey target = info.getInstructor();
        // This check runs first, so a node resolved earlier in any tree is not recomputed and its
        // children are not visited.
        if (!isUncached(target)) return resultStore.get(target);
        if (!info.isPrimary()) {
            Collection<EnrollmentKey> list = ImmutableList.of(target);
            final Map<EnrollmentKey, ScheduleContext> results = resolveResults(list);
            ScheduleContext only = results.get(target);
            // Stores again the value resolveResults has already cached.
            resultStore.put(target, only);
            return resultStore.get(target);
        }
        // Only online children count; with none, start is 9999, matched is true and reserve is 0.
        List<ScheduleContext> kids = collectChildren(node, heldEnrolls);
        int start = minStart(kids);
        boolean matched = allSatisfied(kids);
        int reserve = minSlack(kids);
        // Held seats are read only after activate and with a non-null table, keyed by course then
        // section; an absent entry gives 0.
        Integer seats = heldEnrolls != null && flagActive ? heldEnrolls.get(target.getCourseKey(), target.getSectionKey()) : null;
        int heldSeats = seats == null ? 0 : seats;
        // Argument positions follow buildResult's: matched takes the locked slot, minimum slack
        // the capacity slot and held seats the used slot. Spare is 0 and collapsed is true.
        ScheduleContext built = new ScheduleContext(start, matched, reserve, heldSeats, 0, true);
        resultStore.put(target, built);
        return resultStore.get(target);
    }

    private List<ScheduleContext> collectChildren(ItemGroup<InstructorInfo> node, Table<String, String, Integer> heldEnrolls) {
        List<ScheduleContext> items = Lists.newArrayList();
        for (ItemGroup<InstructorInfo> kid : node.children) {
            if (kid.item.isOnline()) {
                ScheduleContext child = resolveNode(kid, heldEnrolls);
                items.add(child);
            }
        }
        return items;
    }

    private boolean allSatisfied(List<ScheduleContext> list) {
        // True for an empty list; otherwise every child must pass EnabledFunction.
        return Validate.isEmpty(list) || Elements.allTrue(Lists.transform(list, new EnabledFunction(this)));
    }

    private int minSlack(List<ScheduleContext> list) {
        // Smallest slack under SlackOrder, or 0 with no children.
        return Validate.isEmpty(list) ? 0 : Collections.min(list, new SlackOrder(this)).getSlack();
    }

    private int minStart(List<ScheduleContext> list) {
        // Start of the child ranked lowest by BuilderWrapper, or 9999 with no children.
        return Validate.isEmpty(list) ? 9999 : Collections.min(list, new BuilderWrapper(this)).getStart();
    }

    /**
     * Builds a dependency index from the session tables of the owned keys and collects a key for
     * every course item whose module is active and not NONE. Those keys are resolved as one flat
     * batch, so the per-owner tree walks can reuse the cached results. Owners' results merge into
     * one map, and a later owner overwrites an equal key.
     */
    public Map<EnrollmentKey, ScheduleContext> resolveWithAssignments(ContextManager ctx, Collection<EnrollmentKey> owned, Table<String, String, Integer> heldEnrolls) {
        Map<EnrollmentKey, ScheduleContext> preview = new HashMap<>();
        SessionCache cache = new SessionCache(ctx, jdbcConn);
        TransitiveDependencyIndex index = new TransitiveDependencyIndex(
                cache.getTables(owned.stream().map(EnrollmentKey.MAPPER).collect(Collectors.toList())));
        Set<EnrollmentKey> involved = new HashSet<>();
        for (Map<?, List<com.lorlator.appl.enrollment.CourseItem>> partial : index.getEntryMap().values()) {
            for (List<com.lorlator.appl.enrollment.CourseItem> options : partial.values()) {
                for (com.lorlator.appl.enrollment.CourseItem item : options) {
                    if (item.getModule().isActive() && item.getModule() != Module.NONE) {
                        involved.add(new EnrollmentKey(item.getCourseKey(), item.getSectionKey()));
                    }
                }
            }
        }
        // The return value is not used; the call fills resultStore.
        resolveResults(involved);
        for (EnrollmentKey chosen : owned) {
            preview.putAll(resolveOne(heldEnrolls, chosen, index));
        }
        return preview;
    }

    private Map<EnrollmentKey, ScheduleContext> resolveOne(Table<String, String, Integer> heldEnrolls, EnrollmentKey chosen, TransitiveDependencyIndex index) {
        // Builds the instructor tree for one key and resolves it as a single-root queue, so the
        // map holds just that root.
        return resolveQueue(Collections.singleton(AbstractCatalogRenderer.loadInstructorGroup(chosen, index)), heldEnrolls);
    }

    // Lets UncachedPredicate reach the private cache check.
    static boolean isUncachedFor(SlotAllocator allocator, EnrollmentKey ref) {
        return allocator.isUncached(ref);
    }

    /** Resolves the seats of the sessions in one batch, so that later lookups of them hit the cache. */
    public void addSessions(List<CourseSession> sessions) {
        resolveAll(sessions);
    }
}
