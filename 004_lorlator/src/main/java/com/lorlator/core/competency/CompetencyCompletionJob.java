/*
 * Extends the course-expiry grant logic so that each evaluated enrollment record for the user is
 * also updated. execute first gathers related course ids, which the prepareTargets override adds
 * to every pass's targets, then runs the base loop. applyCompetencies runs the parent's grant
 * step, then processRecords, whose processRecord hook skips suspended users. When the payload's
 * cascade flag is off, a completion DAO run with auto-commit follows. Unlike its parent, it keeps
 * all records rather than only those with an active entry for the course.
 */
package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.CompletionDao;
import com.lorlator.core.maintenance.EntryValue;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.RecordUpdater;
import com.lorlator.core.maintenance.TranscriptRecord;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompetencyCompletionJob extends CourseExpiryJob {
    final boolean cascadeFlag;
    final boolean useKeySet;
    Set<String> extraIds;

    public CompetencyCompletionJob(ContextManager context, TranscriptRecord record, String requestorUserId, boolean cascade) {
        this(context, keyFor(context.getSite()), requestorUserId, CompletionMapper.toJson(record, cascade));
    }

    public CompetencyCompletionJob(ContextManager context, String taskKey, String requestorUserId, JsonObject payload) {
        super(context, taskKey, PreloadType.COMPETENCY_COMPLETION_FOR_USER, requestorUserId, payload, CompletionMapper.Record.read(payload), context.getSettings().isIncludeAll(), CompletionMapper.Flag.read(payload).booleanValue());
        // cascade was already set by the CourseExpiryJob constructor from the payload flag, so
        // both fields mirror that flag.
        this.cascadeFlag = this.cascade;
        this.useKeySet = this.cascade;
    }

    @Override
    public void execute(Connection connection) {
        if (this.userId == null || this.courseId == null) {
            return;
        }
        // Must run before super.execute: the base loop calls prepareTargets, whose override adds
        // extraIds.
        this.extraIds = ApplicationDao.findRelatedCourseIds(this.context, connection, this.courseId, null, new HashSet());
        super.execute(connection);
        // The completion run happens only when the cascade flag is off, after all passes have
        // finished.
        if (!this.cascadeFlag) {
            createCompletionDao(connection).process(LoggerFactory.getLogger());
        }
    }

    @Override
    protected void applyCompetencies(Connection connection, EnrollmentService enrollmentService, List<EnrollmentRecord> list, Set<String> set) {
        super.applyCompetencies(connection, enrollmentService, list, set);
        // The record step uses its own GrantQueryDao from createEnrollmentDao, separate from the
        // one the parent used.
        processRecords(connection, enrollmentService, list, createEnrollmentDao(connection), set);
    }

    @Override
    protected void processRecord(EnrollmentService enrollmentService, RecordUpdater recordUpdater, EnrollmentRecord record, Map<String, EntryValue> map, Connection connection) {
        // The user is loaded for each record, and a suspended user leaves every record unchanged.
        if (User.load(this.context, connection, getUserId()).isSuspended()) {
            return;
        }
        applyToRecord(recordUpdater, enrollmentService, record, map);
    }

    private void applyToRecord(RecordUpdater recordUpdater, EnrollmentService enrollmentService, EnrollmentRecord record, Map<String, EntryValue> map) {
        if (this.useKeySet) {
            // In key-set mode only the keys present in the evaluated map are updated; a null map
            // passes a null key set.
            recordUpdater.updateSelected(enrollmentService, record, map, map == null ? null : map.keySet(), getUserId());
        } else {
            recordUpdater.update(enrollmentService, record, map, getUserId());
        }
    }

    CompletionDao createCompletionDao(Connection connection) {
        return new CompletionDao(getContext(), connection).withAutoCommit(true);
    }

    @Override
    protected Collection<EnrollmentRecord> filterRecords(Collection<EnrollmentRecord> collection, EnrollmentService enrollmentService) {
        // Returns the records unfiltered, replacing the parent's active-entry filter.
        return collection;
    }

    @Override
    protected void prepareTargets(Connection connection, boolean useEquivalent) {
        super.prepareTargets(connection, useEquivalent);
        this.targetIds.addAll(this.extraIds);
    }
}
