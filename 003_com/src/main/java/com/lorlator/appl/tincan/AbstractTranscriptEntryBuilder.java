/*
 * Builds entries from the participant's transcripts for one course and offering, and uses the same
 * routine for the primary and the optional pass. Transcript ids come from the subclass's pending
 * keys plus the core service's transcript ids for the course key. For each started transcript,
 * resolveAiccRecord uses an already valid attempt or signs a new one and returns its AICC data.
 * The subclass's addEntry then decides whether to add an item, and the AICC record is processed
 * only when it did. Entry is allowed only for enabled enrollments whose offering session is
 * completed, and the seamless pass also needs eligibility.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.aicc.runtime.data.record.AiccData;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.transcript.course.CourseAttemptState;
import com.lorlator.view.course.model.CourseKey;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Abstract base for transcript entry builders
 *
 */
public abstract class AbstractTranscriptEntryBuilder extends AbstractEntryBuilder {

    public AbstractTranscriptEntryBuilder(TincanStatementContext ctx, boolean participantVisible, boolean useInProgressForFilter) {
        super(ctx, participantVisible, useInProgressForFilter);
    }

    protected List<Transcript> findTranscripts(String course, String offering) {
        CourseKey key = new CourseKey(course, offering);
        // Merging both sources into a set drops ids they share, so each transcript is loaded once.
        // HashMultimap returns an empty collection for an unknown key, and an empty id set returns
        // a new list without querying.
        Set<String> transcriptIds = Sets.newHashSet(getPendingKeys().get(key));
        transcriptIds.addAll(coreService.getTranscriptIdsByCourse().get(key));
        if (transcriptIds.isEmpty()) {
            return Lists.newArrayList();
        }
        return transcriptDao.findByIds(transcriptIds.toArray(new String[0]));
    }

    @Override
    protected void addEntries(Enrollment enrollment, String course, String offering, List<TincanAction2> items) {
        addEntriesFor(course, offering, items);
    }

    @Override
    protected void addOptionalEntries(Enrollment enrollment, String course, String offering, List<TincanAction2> items) {
        addEntriesFor(course, offering, items);
    }

    protected void addEntriesFor(String course, String offering, List<TincanAction2> items) {
        int[] flags = AttemptUtil.getFlags();
        // The list is shared across every transcript of this course and passed to addEntry as its
        // filter, so later calls see the action types that earlier ones recorded.
        List<ActionType> added = Lists.newArrayList();
        for (Transcript t : findTranscripts(course, offering)) {

            // Not-started transcripts get no entry here.
            if (CourseStatus.NOT_STARTED != t.getStatus()) {
                AiccData aicc = resolveAiccRecord(t);
                if (aicc != null) {
                    boolean didAdd = addEntry(t.getId(), aicc, course, offering, items, added);
                    if (didAdd) {
                        processAiccRecord(t);
                    }
                }
            }

            if (flags == null) {
                break;
            }
        }
    }

    protected abstract boolean addEntry(String transcriptId, AiccData aicc, String course, String offering, List<TincanAction2> items,
                                        List<ActionType> filter);

    protected abstract HashMultimap<CourseKey, String> getPendingKeys();

    protected AiccData resolveAiccRecord(Transcript t) {
        int[] flags = AttemptUtil.getFlags();
        Connection con = getConnection();
        CourseAttemptState cas = new CourseAttemptState(con, t);

        // Attempts that are not applicable yield null.
        if (cas.isApplicable()) {
            // An existing attempt that needs no signature, or is already signed, is used as is,
            // without signing.
            boolean hasValidSignature = cas.getAttemptCount() > 0 && (!cas.requiresSignature() || cas.isSigned());

            if (hasValidSignature) {
                return AiccData.load(con, t.getAttemptId());
            } else if (!cas.isSigned() && cas.canSign() && cas.requiresSignature()) {
                int priorAttemptCount = cas.getAttemptCount();
                if (CourseStatus.NOT_STARTED == t.getStatus()) {
                    // Move the course to in process before signing
                    TincanAction action = new TincanAction(coreService, CourseStatus.IN_PROCESS, true);
                    action.execute();
                    if (flags == null) {
                        recordSignature(t);
                    }
                } else {
                    recordSignature(t);
                }

                // Refresh the transcript to determine if the signature was recorded
                Transcript tUpdated = transcriptDao.findById(t.getId()).get();
                cas = new CourseAttemptState(con, tUpdated);
                if (cas.getAttemptCount() == priorAttemptCount + 1) {//Recorded!
                    return AiccData.load(con, tUpdated.getAttemptId());
                }
            }
        }
        return null;
    }

    @Override
    protected boolean isEntryAllowed(Enrollment enrollment, String course, String offering,
                                     boolean isSeamlessEntry) {

        // Disabled enrollment options block both passes.
        if (!enrollment.getOptions().isEnabled()) {
            return false;
        }

        // The course item is looked up by offering id; a missing item or one that is not a
        // CourseSession leaves this null, which ends in false.
        CourseSession si = enrollment.getCourseItems().get(offering) instanceof CourseSession
                ? (CourseSession) enrollment.getCourseItems().get(offering)
                : null;

        if (si != null && si.isCompleted()) {
            //Completed enrollment
            boolean allowed = true;
            // A completed session always allows the primary pass, while the seamless pass also
            // needs isEligible.
            if (isSeamlessEntry) {
                allowed = isEligible(enrollment, course, offering);
            }
            return allowed;
        }

        return false;
    }
}
