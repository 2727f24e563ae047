/*
 * Revokes competency grants after a transcript status change. Targets are narrowed to the course
 * ids ApplicationDao reports as revocable for the user. The grant DAO is restricted to the
 * secondary id, and each evaluated record of a non-suspended user is revoked for the job's course.
 * After the base loop, a ChunkedUpdateTask is scheduled on the same connection.
 */
package com.lorlator.core.competency;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.EntryValue;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.RecordUpdater;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.util.cache.PreloadType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RevocationJob extends BaseCompetencyJob {

    public RevocationJob(ContextManager context, String userId, String courseId, String secondaryId, Timestamp timestamp, String requestorUserId, boolean includeAll) {
        // Packs every parameter into the payload with ReportStrings so the payload constructor can
        // rebuild the same job.
        this(context, keyFor(context.getSite()), requestorUserId, ReportStrings.toJson(userId, courseId, secondaryId, timestamp, includeAll));
    }

    public RevocationJob(ContextManager context, String taskKey, String requestorUserId, JsonObject payload) {
        super(context, taskKey, PreloadType.COMPETENCY_REVOCATION_BY_TRANSCRIPT_STATUS_CHANGE, requestorUserId, payload, ReportStrings.UserField.read(payload), ReportStrings.CourseField.read(payload), ReportStrings.SecondaryField.read(payload), ReportStrings.TimeField.read(payload), ReportStrings.IncludeField.read(payload).booleanValue());
    }

    @Override
    public void execute(Connection connection) {
        super.execute(connection);
        // this.userId holds what the base loop left: the last id iterated, or the constructor
        // value if the loop did not run; the task is scheduled even when super.execute returned
        // early.
        ChunkedUpdateTask chunkedUpdateTask = new ChunkedUpdateTask(this.context, null, null, this.userId, getRequestorUserId());
        this.context.getTaskScheduler().schedule(connection, chunkedUpdateTask);
    }

    @Override
    protected void applyCompetencies(Connection connection, EnrollmentService enrollmentService, List<EnrollmentRecord> list, Set<String> set) {
        GrantQueryDao grantQueryDao = new GrantQueryDao(connection);
        // Only grants for the secondary id are considered while the records are processed.
        grantQueryDao.restrictTo(new String[]{getSecondaryId()});
        processRecords(connection, enrollmentService, list, grantQueryDao, set);
    }

    @Override
    protected void processRecord(EnrollmentService enrollmentService, RecordUpdater recordUpdater, EnrollmentRecord record, Map<String, EntryValue> map, Connection connection) {
        if (User.load(this.context, connection, getUserId()).isSuspended()) {
            return;
        }
        // Revokes for the current pass's userId and the job's courseId.
        recordUpdater.revoke(enrollmentService, record, map, Sets.newHashSet(this.userId), this.courseId);
    }

    @Override
    protected Set<String> loadTargetIds(Connection connection) {
        // Only target ids reported as revocable for the current user are kept.
        return Sets.newHashSet(ApplicationDao.findRevocableCourseIds(connection, new ArrayList(this.targetIds), getUserId()));
    }
}
