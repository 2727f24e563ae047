package com.lorlator.core.competency;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.enrollment.EnrollmentBuilder;
import com.lorlator.core.enrollment.EnrollmentRecord;
import com.lorlator.core.enrollment.ValueResolver;
import com.lorlator.core.enrollment.CourseSummary;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.dao.competency.CompetencyLookup;
import com.lorlator.schedule.TaskType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Task for updating competencies upon course de-completion
 */
public class CompetencyRevocationTask extends CompetencyTask {

    /**
     * Constructs a task.
     * @param context the context.
     * @param pathInfo the path info.
     * @param source the source.
     * @param label the label.
     * @param effectiveDate the effective date.
     * @param currentUserId the current user ID.
     * @param refreshOnly the refresh-only flag.
     */
    public CompetencyRevocationTask(ContextManager context, String pathInfo, String source, String label, Timestamp effectiveDate, String currentUserId, boolean refreshOnly) {
        this(context, resolveLocale(context.getLocale()), currentUserId, ReportFlags.build(pathInfo, source, label, effectiveDate, refreshOnly));
    }

    /**
     * Constructs a task.
     * @param context the context.
     * @param pathInfo the path info.
     * @param requestorUserId the requestor user ID.
     * @param dataMap the data map.
     */
    public CompetencyRevocationTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        super(context, pathInfo, TaskType.COMPETENCY_REVOCATION_BY_TRANSCRIPT_STATUS_CHANGE, requestorUserId, dataMap, ReportFlags.ID.read(dataMap), ReportFlags.SOURCE.read(dataMap), ReportFlags.LABEL.read(dataMap), ReportFlags.DATE.read(dataMap), ReportFlags.REFRESH.read(dataMap).booleanValue());
    }

    @Override
    public void execute(Connection conn) {
        super.execute(conn);
        BatchedSyncTask newTask = new BatchedSyncTask(this.context, null, null, this.currentId, this.getRequestorUserId());
        this.context.getEventBus().publish(conn, newTask);
    }

    @Override
    protected void processBatch(Connection conn, EnrollmentBuilder session, List<EnrollmentRecord> successful, Set<String> additionalKeys) {
        CompetencyLookup cache = new CompetencyLookup(conn);
        cache.setExclusions(new String[] {});
        processRecords(conn, session, successful, cache, additionalKeys);
    }

    /**
     * Applies standard processing to the given record.
     * @param session the data session.
     * @param cursor the value cursor.
     * @param rec the record.
     * @param courses the map of courses.
     * @param conn the SQL connection.
     */
    @Override
    protected void processRecord(EnrollmentBuilder session, ValueResolver cursor, EnrollmentRecord rec, Map<String, CourseSummary> courses, Connection conn) {
        if (UserAssignment.forUser(context, conn, this.getCurrentId()).isEnrolled()) {
            return;
        }
        cursor.resolve(session, rec, courses, Sets.newHashSet(this.getCurrentId()), this.sourceCode);
    }

    @Override
    protected Set<String> queryKeys(Connection conn) {
        return Sets.newHashSet(CompetencyDao.collectCourseIdsFor(conn, new ArrayList(selectedCodes), this.getCurrentId()));
    }
}
