package com.lorlator.core.competency;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.RecordUpdater;
import com.lorlator.core.maintenance.EntryValue;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.util.cache.PreloadType;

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
        this(context, keyFor(context.getSite()), currentUserId, ReportStrings.toJson(pathInfo, source, label, effectiveDate, refreshOnly));
    }

    /**
     * Constructs a task.
     * @param context the context.
     * @param pathInfo the path info.
     * @param requestorUserId the requestor user ID.
     * @param dataMap the data map.
     */
    public CompetencyRevocationTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        super(context, pathInfo, PreloadType.COMPETENCY_REVOCATION_BY_TRANSCRIPT_STATUS_CHANGE, requestorUserId, dataMap, ReportStrings.UserField.read(dataMap), ReportStrings.CourseField.read(dataMap), ReportStrings.SecondaryField.read(dataMap), ReportStrings.TimeField.read(dataMap), ReportStrings.IncludeField.read(dataMap).booleanValue());
    }

    @Override
    public void execute(Connection conn) {
        super.execute(conn);
        BatchedSyncTask newTask = new BatchedSyncTask(this.context, null, null, this.currentId, this.getRequestorUserId());
        this.context.getTaskScheduler().schedule(conn, newTask);
    }

    @Override
    protected void processBatch(Connection conn, EnrollmentService session, List<EnrollmentRecord> successful, Set<String> additionalKeys) {
        GrantQueryDao cache = new GrantQueryDao(conn);
        cache.restrictTo(new String[] {});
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
    protected void processRecord(EnrollmentService session, RecordUpdater cursor, EnrollmentRecord rec, Map<String, EntryValue> courses, Connection conn) {
        if (User.load(context, conn, this.getCurrentId()).isSuspended()) {
            return;
        }
        cursor.revoke(session, rec, courses, Sets.newHashSet(this.getCurrentId()), this.sourceCode);
    }

    @Override
    protected Set<String> queryKeys(Connection conn) {
        return Sets.newHashSet(ApplicationDao.findRevocableCourseIds(conn, new ArrayList(selectedCodes), this.getCurrentId()));
    }
}
