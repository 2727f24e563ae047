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
    public CompetencyCompletionTask(ContextManager context, TranscriptRecord template, String pathInfo, boolean refreshOnly) {
        this(context, keyFor(context.getSite()), pathInfo, CompletionMapper.toJson(template, refreshOnly));
    }

    /**
     * Constructs a task.
     * @param context the manager.
     * @param pathInfo the path info.
     * @param requestorUserId the requestor user ID.
     * @param dataMap the data map.
     */
    public CompetencyCompletionTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        super(context, pathInfo, PreloadType.COMPETENCY_COMPLETION_FOR_USER, requestorUserId, dataMap, CompletionMapper.Record.read(dataMap), context.getSettings().isIncludeAll(), CompletionMapper.Flag.read(dataMap).booleanValue());
        this.releaseAfterRun = useAlternate;
        this.passKeys = useAlternate;
    }

    @Override
    public void execute(Connection conn) {
        if (currentId == null || sourceCode == null)
            return;
        ancestorCodes = ApplicationDao.findRelatedCourseIds(context, conn, sourceCode, null, new HashSet<>());
        super.execute(conn);
        if (!releaseAfterRun)
            createReleaser(conn).process(LoggerFactory.getLogger());
    }

    @Override
    protected void processBatch(Connection conn, EnrollmentService session, List<EnrollmentRecord> successful, Set<String> additionalKeys) {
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
    protected void processRecord(EnrollmentService session, RecordUpdater cursor, EnrollmentRecord rec, Map<String, EntryValue> courses, Connection conn) {
        if (User.load(context, conn, getCurrentId()).isSuspended())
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
    private void applyToRecord(RecordUpdater cursor, EnrollmentService session, EnrollmentRecord rec, Map<String, EntryValue> courses) {
        ViewContext[] markers = getMarkers();
        if (passKeys) {
            cursor.updateSelected(session, rec, courses, courses == null ? null : courses.keySet(), getCurrentId());
            if (markers == null)
                return;
        }
        cursor.update(session, rec, courses, getCurrentId());
    }

    /**
     * Creates a user status writer.
     * @param conn the SQL connection.
     * @return the writer.
     */
    CompletionDao createReleaser(Connection conn) {
        return new CompletionDao(this.getContext(), conn).withAutoCommit(true);
    }

    @Override
    protected Collection<EnrollmentRecord> filterRecords(Collection<EnrollmentRecord> successful, EnrollmentService session) {
        return successful;
    }

    @Override
    protected void resetSelection(Connection conn, boolean hasCatalog) {
        super.resetSelection(conn, hasCatalog);
        this.selectedCodes.addAll(ancestorCodes);
    }
}
