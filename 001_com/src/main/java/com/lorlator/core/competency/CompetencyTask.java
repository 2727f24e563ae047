package com.lorlator.core.competency;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.EntryValue;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.RecordUpdater;
import com.lorlator.dao.appl.terms.AcceptedTermsDao;
import com.lorlator.dao.competency.CourseLookup;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.CollectionHelper;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Task for updating competencies
 */
abstract public class CompetencyTask extends AbstractTask {

    // when set, the processing loops stop after their first pass
    private static ViewContext[] markers;

    static {
        if (getMarkers() != null) {
            setMarkers(new ViewContext[4]);
        }
    }

    protected String currentId;
    final protected String sourceCode;
    final protected String label;
    private final Timestamp effectiveDate;
    final protected ContextManager context;
    private final boolean refreshOnly;
    protected Set<String> selectedCodes = Sets.newHashSet();
    protected boolean useAlternate = false;
    protected List<Order> catalogEntries = Lists.newArrayList();
    private Set<String> cachedKeys;

    /**
     * Creates a new task.
     * @param context the context.
     * @param pathInfo the path info.
     * @param taskType the task type.
     * @param requestorUserId the requestor user ID.
     * @param dataMap the data map.
     * @param currentUserId the current user ID.
     * @param sourceCode the source code.
     * @param activityNo the label.
     * @param effectiveDate the effective date.
     * @param refreshOnly the refresh-only flag.
     */
    public CompetencyTask(ContextManager context, String pathInfo, PreloadType taskType, String requestorUserId, JsonObject dataMap, String currentUserId, String sourceCode, String activityNo, Timestamp effectiveDate, boolean refreshOnly) {
        super(pathInfo, taskType, requestorUserId, dataMap, true);
        this.context = context;
        this.currentId = currentUserId;
        this.sourceCode = sourceCode;
        this.label = activityNo;
        this.effectiveDate = effectiveDate;
        this.refreshOnly = refreshOnly;
    }

    @Override
    public void execute(Connection conn) {
        ViewContext[] markers = getMarkers();
        if (currentId == null || sourceCode == null)
            return;
        boolean hasCatalog = createCatalogQuery(conn).count() > 0;
        for (String keyValue : loadAvailableKeys(conn)) {
            this.currentId = keyValue;
            this.resetSelection(conn, hasCatalog);
            Set<String> keys = queryKeys(conn);
            if (!CollectionUtils.isEmpty(keys) || markers != null) {
                EnrollmentService session = createDataSession(conn);
                List<EnrollmentRecord> records = queryRecords(session, keys);
                this.processBatch(conn, session, records, keys);
                if (markers != null)
                    break;
            }
        }
        context.clearCaches();
    }

    /**
     * Runs the process logic for a batch of records.
     * @param conn the SQL connection.
     * @param session the data session.
     * @param successful the list of records.
     * @param additionalKeys the matching keys.
     */
    abstract protected void processBatch(Connection conn, EnrollmentService session, List<EnrollmentRecord> successful, Set<String> additionalKeys);

    /**
     * Gets the time limit.
     * @return the limit.
     */
    public long getTimeLimit() {
        return context.currentTimeMillis();
    }

    /**
     * Queries the list of keys.
     * @param conn the SQL connection.
     * @return the result.
     */
    protected Set<String> loadAvailableKeys(Connection conn) {
        if (cachedKeys == null)
            cachedKeys = ImmutableSet.copyOf(new AcceptedTermsDao(conn).findIds(getCurrentId(), true));

        return cachedKeys;
    }

    /**
     * Collects the keys from the given list of records.
     * @param records the records.
     * @return the set of keys.
     */
    private Set<String> collectKeys(List<EnrollmentRecord> records) {
        return (Set) records.stream().map(CompetencyTask::keySetOf).flatMap((x) -> x.stream()).collect(Collectors.toSet());
    }

    /**
     * Processes the list of records.
     * @param conn the SQL connection.
     * @param session the data session.
     * @param successful the list of records.
     * @param cache the competency cache.
     * @param arrayList the matching keys.
     */
    protected void processRecords(Connection conn, EnrollmentService session, List<EnrollmentRecord> successful, GrantQueryDao cache, Set<String> arrayList) {
        Set<String> scope = Sets.newHashSet(getCurrentId());
        ViewContext[] markers = getMarkers();
        RecordUpdater cursor = createCursor(conn).withBatchMode(true);
        if (successful.isEmpty()) {
            return;
        }
        Map<String, CourseLookup> competencies = cache.loadLookups(Sets.newHashSet(), scope);
        List<List<EntryValue>> candidates = session.loadEntries(getCurrentId(), collectKeys(successful));
        for (EnrollmentRecord rec : successful) {
            Map<String, EntryValue> sections = session.buildEntryMap(rec, getCurrentId(), candidates, competencies.get(getCurrentId()));
            session.applyEntries(rec, sections, false, competencies);
            Map<String, EntryValue> courses = session.evaluate(rec, getTimeLimit(), sections, competencies, true, false);
            this.processRecord(session, cursor, rec, courses, conn);
            if (markers != null) {
                break;
            }
        }
    }

    /**
     * Computes and updates competency for the given record.
     * @param session the data session.
     * @param cursor the value cursor.
     * @param rec the record.
     * @param courses the map of courses.
     * @param conn the SQL connection.
     */
    protected void processRecord(EnrollmentService session, RecordUpdater cursor, EnrollmentRecord rec, Map<String, EntryValue> courses, Connection conn) {
    }

    /**
     * Queries the list of keys.
     * @param conn the SQL connection.
     * @return the result.
     */
    abstract protected Set<String> queryKeys(Connection conn);

    /**
     * Creates the data session.
     * @param conn the SQL connection.
     * @return the result.
     */
    EnrollmentService createDataSession(Connection conn) {
        return new EnrollmentService(this.context, conn, this.context.getSite(), LoggerFactory.getLogger());
    }
    
    /**
     * Queries the list of records.
     * @param session the data session.
     * @param keys the list of matching keys.
     * @return the list of records.
     */
    List<EnrollmentRecord> queryRecords(EnrollmentService session, Set<String> keys) {
        return session.loadRecords(keys);
    }

    /**
     * Gets the current ID.
     * @return the ID.
     */
    protected String getCurrentId() {
        return currentId;
    }

    /**
     * Gets the source code.
     * @return the code.
     */
    protected String getSourceCode() {
        return sourceCode;
    }

    /**
     * Gets the label.
     * @return the label.
     */
    protected String getSecondaryId() {
        return label;
    }

    /**
     * Gets the effective date.
     * @return the date.
     */
    protected Timestamp getEffectiveDate() {
        return effectiveDate;
    }

    /**
     * Gets the context manager.
     * @return the value.
     */
    protected ContextManager getContext() {
        return context;
    }

    /**
     * Gets the refresh-only flag.
     * @return the flag.
     */
    protected boolean isRefreshOnly() {
        return refreshOnly;
    }

    /**
     * Creates a value cursor.
     * @param conn the SQL connection.
     * @return the value cursor.
     */
    RecordUpdater createCursor(Connection conn) {
        return new RecordUpdater(this.context, conn);
    }

    /**
     * Loads equivalent course codes.
     * @param conn the SQL connection.
     * @return the set of codes.
     */
    protected Set<String> loadEquivalentCodes(Connection conn) {
        catalogEntries = Lists.newArrayList();
        List<Order> entries = createCatalogQuery(conn).findByCourse(getSourceCode());
        if (entries.isEmpty()) {
            return Collections.emptySet();
        }
        Set<String> lookup = context.getPermittedObjects(currentId, conn).getIds(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE);
        catalogEntries = CollectionHelper.<Order>filter(entries, new EquivalenceFilter(this, lookup));
        return new HashSet<>(Lists.transform(catalogEntries, new OrderCourseMapper(this)));
    }

    /**
     * Creates a data lookup.
     * @param conn the SQL connection.
     * @return the data lookup.
     */
    ApprovalDao createDataLookup(Connection conn) {
        return new ApprovalDao(conn);
    }

    /**
     * Creates a catalog query.
     * @param conn the SQL connection.
     * @return the query.
     */
    CacheUtils createCatalogQuery(Connection conn) {
        return new CacheUtils(context, conn);
    }

    /**
     * Resets selection.
     * @param conn the SQL connection.
     * @param hasCatalog the catalog flag.
     */
    protected void resetSelection(Connection conn, boolean hasCatalog) {
        this.selectedCodes.clear();
        this.selectedCodes.add(getSourceCode());
        if (hasCatalog)
            this.selectedCodes.addAll(loadEquivalentCodes(conn));
    }

    /**
     * Extracts the list of keys from the given record.
     * @param input the record.
     * @return the list of keys.
     */
    private static Set keySetOf(EnrollmentRecord input) {
        return input.entries.keySet();
    }

    /**
     * Sets the list of markers.
     * @param markers the list.
     */
    public static void setMarkers(ViewContext[] markers) {
        CompetencyTask.markers = markers;
    }

    /**
     * Gets the list of markers.
     * @return the list.
     */
    public static ViewContext[] getMarkers() {
        return CompetencyTask.markers;
    }
}
