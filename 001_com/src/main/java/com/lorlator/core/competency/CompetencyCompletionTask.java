package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.enrollment.CourseRecord;
import com.lorlator.core.enrollment.CourseSummary;
import com.lorlator.core.enrollment.EnrollmentBuilder;
import com.lorlator.core.enrollment.EnrollmentRecord;
import com.lorlator.core.enrollment.UserStatusWriter;
import com.lorlator.core.enrollment.ValueResolver;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.schedule.TaskType;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Task for updating competencies upon course completion
 */
public class CompetencyCompletionTask extends CompetencyCourseExpiryUpdateTask {

    final boolean releaseAfterRun;
    final boolean passKeys;
    Set<String> ancestorCodes;

    /**
     * Constructs a task.
     * @param context the manager.
     * @param template the template record.
     * @param pathInfo the source info.
     * @param refreshOnly the refresh-only flag.
     */
    public CompetencyCompletionTask(ContextManager context, CourseRecord template, String pathInfo, boolean refreshOnly) {
        this(context, resolveLocale(context.getLocale()), pathInfo, DECODED_CACHE.fromRecord(template, refreshOnly));
    }

    /**
     * Constructs a task.
     * @param context the manager.
     * @param pathInfo the path info.
     * @param requestorUserId the requestor user ID.
     * @param dataMap the data map.
     */
    public CompetencyCompletionTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        super(context, pathInfo, TaskType.COMPETENCY_COMPLETION_FOR_USER, requestorUserId, dataMap, DECODED_CACHE.RECORD.read(dataMap), context.getFeatures().isEnabled(), DECODED_CACHE.FLAG.read(dataMap).booleanValue());
        this.releaseAfterRun = useAlternate;
        this.passKeys = useAlternate;
    }

    @Override
    public void execute(Connection conn) {
        if (currentId == null || sourceCode == null)
            return;
        ancestorCodes = CompetencyDao.collectRelatedCourseIds(context, conn, sourceCode, null, new HashSet<>());
        super.execute(conn);
        if (!releaseAfterRun)
            createReleaser(conn).release(AbstractLogger.getLogger());
    }

    @Override
    protected void processBatch(Connection conn, EnrollmentBuilder session, List<EnrollmentRecord> successful, Set<String> additionalKeys) {
        super.processBatch(conn, session, successful, additionalKeys);
        processRecords(conn, session, successful, createBatch(conn), additionalKeys);
    }

    /**
     * Runs standard processing on the given record.
     * @param session the data session.
     * @param cursor the value cursor.
     * @param rec the record.
     * @param courses the map of courses.
     * @param conn the SQL connection.
     */
    @Override
    protected void processRecord(EnrollmentBuilder session, ValueResolver cursor, EnrollmentRecord rec, Map<String, CourseSummary> courses, Connection conn) {
        if (UserAssignment.forUser(context, conn, getCurrentId()).isEnrolled())
            return;
        this.applyToRecord(cursor, session, rec, courses);
    }

    /**
     * Applies standard processing to the given record.
     * @param cursor the value cursor.
     * @param session the data session.
     * @param rec the record.
     * @param courses the map of courses.
     */
    private void applyToRecord(ValueResolver cursor, EnrollmentBuilder session, EnrollmentRecord rec, Map<String, CourseSummary> courses) {
        ViewContext[] markers = getMarkers();
        if (passKeys) {
            cursor.resolve(session, rec, courses, courses == null ? null : courses.keySet());
            if (markers == null)
                return;
        }
        cursor.resolve(session, rec, courses);
    }

    /**
     * Creates a user status writer.
     * @param conn the SQL connection.
     * @return the writer.
     */
    UserStatusWriter createReleaser(Connection conn) {
        return new UserStatusWriter(this.getContext(), conn).setEnabled(true);
    }

    @Override
    protected Collection<EnrollmentRecord> filterRecords(Collection<EnrollmentRecord> successful, EnrollmentBuilder session) {
        return successful;
    }

    @Override
    protected void resetSelection(Connection conn, boolean hasCatalog) {
        super.resetSelection(conn, hasCatalog);
        this.selectedCodes.addAll(ancestorCodes);
    }
}
