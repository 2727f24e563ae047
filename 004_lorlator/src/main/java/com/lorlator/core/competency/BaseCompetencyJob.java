/*
 * Shared driver for competency jobs that run as background tasks. execute checks once whether
 * equivalency data exists. Then, for each id from getEnrolledCourseIds, it stores that id in
 * userId, rebuilds targetIds from the course and its permitted equivalents, and asks the subclass
 * for the ids to act on through loadTargetIds. It then passes the enrollment records loaded for
 * those ids to the subclass's applyCompetencies. Subclasses may call processRecords, which
 * evaluates each record and hands the result to the processRecord hook. userId, targetIds and
 * catalogItems are mutable state read across these steps, so the order of calls inside execute
 * matters.
 */
package com.lorlator.core.competency;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.EntryValue;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.RecordUpdater;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.appl.terms.AcceptedTermsDao;
import com.lorlator.dao.competency.CourseLookup;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.util.CollectionHelper;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public abstract class BaseCompetencyJob extends AbstractTask {

    /**
     * Filled on the first call of getEnrolledCourseIds and returned unchanged on every later call.
     */
    private Set<String> cachedCourseIds;

    /**
     * Rebuilt by prepareTargets for each pass of the execute loop and read by loadTargetIds in the
     * subclasses.
     */
    protected Set<String> targetIds = Sets.newHashSet();

    /**
     * Orders that passed the equivalence filter; only loadEquivalentCourseIds assigns it in this
     * class, so it stays empty when useEquivalent is false.
     */
    protected List<Order> catalogItems = Lists.newArrayList();
    /**
     * Starts as the constructor's user id and is overwritten by execute with each id it iterates,
     * so after execute it holds the last id processed.
     */
    protected String userId;
    protected final ContextManager context;
    protected final String courseId;

    protected final String secondaryId;
    private final Timestamp timestamp;
    private final boolean includeAll;
    /**
     * Set by subclass constructors; CourseExpiryJob uses it to run an extra matching pass.
     */
    protected boolean cascade = false;
    // shared marker array, set once when the class is loaded
    private static int[] sentinel;

    public BaseCompetencyJob(ContextManager context, String taskKey, PreloadType taskType, String requestorUserId, JsonObject payload,
                             String userId, String courseId, String secondaryId, Timestamp timestamp, boolean includeAll) {
        super(taskKey, taskType, requestorUserId, payload, true);
        this.context = context;
        this.userId = userId;
        this.courseId = courseId;
        this.secondaryId = secondaryId;
        this.timestamp = timestamp;
        this.includeAll = includeAll;
    }

    @Override
    public void execute(Connection connection) {
        // With no user or course nothing is resolved, and the caches are not cleared either.
        if (this.userId == null || this.courseId == null) {
            return;
        }
        // Evaluated once per run, so every pass makes the same choice about pulling in equivalent
        // courses.
        boolean useEquivalent = createCatalogDao(connection).count() > 0;
        // The id set is computed on the first call from the constructor's userId and cached, so
        // reassigning userId inside the loop does not change what is iterated.
        for (String id : getEnrolledCourseIds(connection)) {
            this.userId = id;
            prepareTargets(connection, useEquivalent);
            Set<String> containers = loadTargetIds(connection);
            // No resolver is created and applyCompetencies is not called when the subclass reports
            // no target ids for this pass.
            if (!CollectionUtils.isEmpty(containers)) {
                EnrollmentService enrollmentResolver = createResolver(connection);
                applyCompetencies(connection, enrollmentResolver, findRecords(enrollmentResolver, containers), containers);
            }
        }
        // Runs once after all passes, but not after the early return above.
        this.context.clearCaches();
    }

    protected abstract void applyCompetencies(Connection connection, EnrollmentService enrollmentResolver, List<EnrollmentRecord> list, Set<String> set);

    public long getCurrentTime() {
        return this.context.currentTimeMillis();
    }

    protected Set<String> getEnrolledCourseIds(Connection connection) {
        if (this.cachedCourseIds == null) {
            // Copied into an ImmutableSet so callers cannot alter the cached set.
            this.cachedCourseIds = ImmutableSet.copyOf(new AcceptedTermsDao(connection).findIds(getUserId(), true));
        }
        return this.cachedCourseIds;
    }

    /**
     * Unions the entry keys of all records, e.g. records keyed {a, b} and {b, c} give {a, b, c},
     * so entries are loaded in one call for every record.
     */
    private Set<String> collectKeyIds(List<EnrollmentRecord> records) {
        return (Set) records.stream()
                .map(BaseCompetencyJob::getKeys)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    protected void processRecords(Connection connection, EnrollmentService enrollmentService, List<EnrollmentRecord> list, GrantQueryDao grantQueryDao, Set<String> set) {
        // A one-element set with the current pass's userId, so lookups are loaded for that user
        // only.
        Set userIds = Sets.newHashSet(this.userId);
        RecordUpdater updater = createUpdater(connection).withBatchMode(true);
        // Returns before any lookups or entries are loaded when there are no records.
        if (list.isEmpty()) {
            return;
        }
        Map<String, CourseLookup> lookups = grantQueryDao.loadLookups(Sets.newHashSet(), userIds);
        List<List<EntryValue>> entries = enrollmentService.loadEntries(this.userId, collectKeyIds(list));
        for (EnrollmentRecord record : list) {
            // Each record's entry map is built from the shared entries and the current user's
            // lookup, applied to the record, then evaluated at getCurrentTime(); processRecord
            // receives the evaluated map.
            Map<String, EntryValue> entryMap = enrollmentService.buildEntryMap(record, this.userId, entries, lookups.get(this.userId));
            enrollmentService.applyEntries(record, entryMap, false, lookups);
            processRecord(enrollmentService, updater, record, enrollmentService.evaluate(record, getCurrentTime(), entryMap, lookups, true, false), connection);
        }
    }

    /**
     * No effect in this class; subclasses override it to update or revoke each evaluated record.
     */
    protected void processRecord(EnrollmentService enrollmentService, RecordUpdater recordUpdater, EnrollmentRecord record, Map<String, EntryValue> map, Connection connection) {
    }

    protected abstract Set<String> loadTargetIds(Connection connection);

    EnrollmentService createResolver(Connection connection) {
        return new EnrollmentService(this.context, connection, this.context.getSite(), LoggerFactory.getLogger());
    }

    List<EnrollmentRecord> findRecords(EnrollmentService enrollmentService, Set<String> set) {
        return enrollmentService.loadRecords(set);
    }

    protected String getUserId() {
        return this.userId;
    }

    protected String getCourseId() {
        return this.courseId;
    }

    protected String getSecondaryId() {
        return this.secondaryId;
    }

    protected Timestamp getTimestamp() {
        return this.timestamp;
    }

    protected ContextManager getContext() {
        return this.context;
    }

    protected boolean isIncludeAll() {
        return this.includeAll;
    }

    RecordUpdater createUpdater(Connection connection) {
        return new RecordUpdater(this.context, connection);
    }

    protected Set<String> loadEquivalentCourseIds(Connection connection) {
        // Cleared first so a pass with no matching orders leaves it empty instead of keeping the
        // previous pass's orders.
        this.catalogItems = Lists.newArrayList();
        List<Order> orders = createCatalogDao(connection).findByCourse(getCourseId());
        if (orders.isEmpty()) {
            return Collections.emptySet();
        }
        // Keeps only orders accepted by EquivalenceFilter against the equivalency-rule targets,
        // inactive ones included, permitted to the current userId, then maps them to course ids
        // with OrderCourseMapper.
        this.catalogItems = CollectionHelper.filter(orders, new EquivalenceFilter(this, this.context.getPermittedObjects(this.userId, connection).getIds(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)));
        return new HashSet(Lists.transform(this.catalogItems, new OrderCourseMapper(this)));
    }

    ApprovalDao createMappingDao(Connection connection) {
        return new ApprovalDao(connection);
    }

    CacheUtils createCatalogDao(Connection connection) {
        return new CacheUtils(this.context, connection);
    }

    protected void prepareTargets(Connection connection, boolean useEquivalent) {
        // Cleared on every call so targets from a previous user's pass don't carry into the next;
        // the job's own course is always a target.
        this.targetIds.clear();
        this.targetIds.add(getCourseId());
        if (useEquivalent) {
            this.targetIds.addAll(loadEquivalentCourseIds(connection));
        }
    }

    /**
     * Keys of a record's entries map, used by collectKeyIds.
     */
    private static Set getKeys(EnrollmentRecord record) {
        return record.entries.keySet();
    }

    public static int[] getSentinel() {
        return sentinel;
    }

    public static void setSentinel(int[] values) {
        sentinel = values;
    }

    static {
        if (getSentinel() == null) {
            setSentinel(new int[5]);
        }
    }
}
