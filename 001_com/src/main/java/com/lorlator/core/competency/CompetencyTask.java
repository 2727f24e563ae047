package com.lorlator.core.competency;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.core.enrollment.CourseRecord;
import com.lorlator.core.enrollment.CourseSummary;
import com.lorlator.core.enrollment.EnrollmentBuilder;
import com.lorlator.core.enrollment.EnrollmentRecord;
import com.lorlator.core.enrollment.SectionCandidate;
import com.lorlator.core.enrollment.ValueResolver;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.dao.competency.CompetencyInfo;
import com.lorlator.dao.competency.CompetencyLookup;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.appl.catalog.entry.CatalogEntry;
import com.lorlator.dao.appl.catalog.course.CatalogDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.CollectionHelper;
import com.lorlator.util.concurrent.task.BaseTask;
import com.lorlator.schedule.TaskType;
import com.lorlator.util.logging.AbstractLogger;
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
abstract public class CompetencyTask extends BaseTask {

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
    protected List<CatalogEntry> catalogEntries = Lists.newArrayList();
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
    public CompetencyTask(ContextManager context, String pathInfo, TaskType taskType, String requestorUserId, JsonObject dataMap, String currentUserId, String sourceCode, String activityNo, Timestamp effectiveDate, boolean refreshOnly) {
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
        boolean hasCatalog = createCatalogQuery(conn).countRows() > 0;
        for (String keyValue : loadAvailableKeys(conn)) {
            this.currentId = keyValue;
            this.resetSelection(conn, hasCatalog);
            Set<String> keys = queryKeys(conn);
            if (!CollectionUtils.isEmpty(keys) || markers != null) {
                EnrollmentBuilder session = createDataSession(conn);
                List<EnrollmentRecord> records = queryRecords(session, keys);
                this.processBatch(conn, session, records, keys);
                if (markers != null)
                    break;
            }
        }
        context.getBatch().flush();
    }

    /**
     * Runs the process logic for a batch of records.
     * @param conn the SQL connection.
     * @param session the data session.
     * @param successful the list of records.
     * @param additionalKeys the matching keys.
     */
    abstract protected void processBatch(Connection conn, EnrollmentBuilder session, List<EnrollmentRecord> successful, Set<String> additionalKeys);

    /**
     * Gets the time limit.
     * @return the limit.
     */
    public long getTimeLimit() {
        return context.getTimeLimit();
    }

    /**
     * Queries the list of keys.
     * @param conn the SQL connection.
     * @return the result.
     */
    protected Set<String> loadAvailableKeys(Connection conn) {
        if (cachedKeys == null)
            cachedKeys = ImmutableSet.copyOf(new AssignmentDao(conn, context).listCodes(getCurrentId(), true));

        return cachedKeys;
    }

    /**
     * Collects the keys from the given list of records.
     * @param records the records.
     * @return the set of keys.
     */
    private Set<String> collectKeys(List<EnrollmentRecord> records) {
        return records.stream().map(CompetencyTask::keySetOf).flatMap((x) -> x.stream()).collect(Collectors.toSet());
    }

    /**
     * Processes the list of records.
     * @param conn the SQL connection.
     * @param session the data session.
     * @param successful the list of records.
     * @param cache the competency cache.
     * @param arrayList the matching keys.
     */
    protected void processRecords(Connection conn, EnrollmentBuilder session, List<EnrollmentRecord> successful, CompetencyLookup cache, Set<String> arrayList) {
        Set<String> scope = Sets.newHashSet(getCurrentId());
        ViewContext[] markers = getMarkers();
        ValueResolver cursor = createCursor(conn).withCache(true);
        if (successful.isEmpty()) {
            return;
        }
        Map<String, CompetencyInfo> competencies = cache.fetchMap(Sets.newHashSet(), scope);
        List<SectionCandidate> candidates = session.findSections(getCurrentId(), collectKeys(successful));
        for (EnrollmentRecord rec : successful) {
            Map<String, CourseRecord> sections = session.resolveSectionsForRecord(rec, getCurrentId(), candidates, competencies.get(getCurrentId()));
            session.processRecord(rec, sections, false, competencies);
            Map<String, CourseSummary> courses = session.computeCounts(rec, getTimeLimit(), sections, competencies, true, false);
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
    protected void processRecord(EnrollmentBuilder session, ValueResolver cursor, EnrollmentRecord rec, Map<String, CourseSummary> courses, Connection conn) {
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
    EnrollmentBuilder createDataSession(Connection conn) {
        return new EnrollmentBuilder(this.context, conn, this.context.getLocale(), AbstractLogger.getLogger());
    }
    
    /**
     * Queries the list of records.
     * @param session the data session.
     * @param keys the list of matching keys.
     * @return the list of records.
     */
    List<EnrollmentRecord> queryRecords(EnrollmentBuilder session, Set<String> keys) {
        return session.findCourses(keys);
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
    protected String getLabel() {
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
    ValueResolver createCursor(Connection conn) {
        return new ValueResolver(this.context, conn);
    }

    /**
     * Loads equivalent course codes.
     * @param conn the SQL connection.
     * @return the set of codes.
     */
    protected Set<String> loadEquivalentCodes(Connection conn) {
        catalogEntries = Lists.newArrayList();
        List<CatalogEntry> entries = createCatalogQuery(conn).listByCode(getSourceCode());
        if (entries.isEmpty()) {
            return Collections.emptySet();
        }
        Set<String> lookup = context.getRules(currentId, conn).getTargets(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE);
        catalogEntries = CollectionHelper.<CatalogEntry>filter(entries, new LimitRule(this, lookup));
        return new HashSet<>(Lists.transform(catalogEntries, new CohortLimit(this)));
    }

    /**
     * Creates a data lookup.
     * @param conn the SQL connection.
     * @return the data lookup.
     */
    EnrollmentDao createDataLookup(Connection conn) {
        return new EnrollmentDao(conn);
    }

    /**
     * Creates a catalog query.
     * @param conn the SQL connection.
     * @return the query.
     */
    CatalogDao createCatalogQuery(Connection conn) {
        return new CatalogDao(context, conn);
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
        return input.values.keySet();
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
