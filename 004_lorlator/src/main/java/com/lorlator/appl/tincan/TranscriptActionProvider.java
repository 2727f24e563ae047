/*
 * Supplies transcript-based actions to the abstract provider, and runs the same
 * addTranscriptActions for both available and optional actions. It merges the transcript ids for
 * an item instance from the subclass map and the context, then loads the transcripts through
 * courseDao. For each started transcript it finds the AICC record, signing a pending attempt first
 * when that is possible. When the subclass's addActionForRecord reports that an action was added,
 * the transcript is passed to processTranscript so its record is completed and saved.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.Course;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.aicc.data.model.record.AiccRecord;
import com.lorlator.transcript.course.CourseAttemptStatus;
import com.lorlator.view.course.model.CourseKey;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public abstract class TranscriptActionProvider extends AbstractTincanActionProvider {

    public TranscriptActionProvider(TincanContext tincanContext, boolean debugMode,
            boolean verboseMode) {
        super(tincanContext, debugMode, verboseMode);
    }

    protected List<TranscriptEntry3> loadTranscripts(String itemId, String instanceId) {
        final CourseKey entry = new CourseKey(itemId, instanceId);
        // The ids are copied into a new set, so addAll does not touch the subclass's multimap and
        // ids found in both sources appear once.
        Set<String> transcriptIds = Sets.newHashSet(getCourseTranscriptMap().get(entry));
        transcriptIds.addAll(context.getTranscriptIds().get(entry));
        // An empty set returns a new mutable list without querying the DAO.
        return transcriptIds.isEmpty() ? Lists.<TranscriptEntry3>newArrayList() : courseDao
                .findByIds(transcriptIds.toArray(new String[0]));
    }

    @Override
    protected void addAvailableActions(Course course, String itemId, String instanceId,
            List<TincanAction> actions) {
        addTranscriptActions(itemId, instanceId, actions);
    }

    @Override
    protected void addOptionalActions(Course course, String itemId, String instanceId,
            List<TincanAction> actions) {
        addTranscriptActions(itemId, instanceId, actions);
    }

    protected void addTranscriptActions(final String itemId, final String instanceId,
            List<TincanAction> actions) {
        // One references list is shared by every transcript of this item instance and passed to
        // addActionForRecord.
        final List<ActionMetadata> references = Lists.newArrayList();
        final String[] config = ConfigUtil.getValues();
        List<TranscriptEntry3> transcripts = loadTranscripts(itemId, instanceId);
        for (final TranscriptEntry3 transcript : transcripts) {
            // Not-started transcripts never reach findAiccRecord here and get no action.
            if (CourseStatus.NOT_STARTED != transcript.getStatus()) {
                final AiccRecord aiccRecord = findAiccRecord(transcript);
                // processTranscript runs only when a record was found and the subclass says it
                // added an action.
                if (aiccRecord != null
                        && addActionForRecord(transcript.getTranscriptId(), aiccRecord, itemId, instanceId,
                                actions, references))
                    processTranscript(transcript);
            }
            // With config set, only the first transcript is examined, whether or not it produced
            // an action.
            if (config != null) {
                break;
            }
        }
    }

    protected abstract boolean addActionForRecord(String trnUId, AiccRecord aiccRecord, String itemId, String instanceId,
            List<TincanAction> actions,
            List<ActionMetadata> references);

    protected abstract HashMultimap<CourseKey, String> getCourseTranscriptMap();

    protected AiccRecord findAiccRecord(TranscriptEntry3 transcript) {
        final Connection connection = getConnection();
        final String[] config = ConfigUtil.getValues();
        CourseAttemptStatus attemptStatus = new CourseAttemptStatus(connection, transcript);
        // Untracked attempts fall through and return null.
        if (attemptStatus.isAttemptTracked()) {
            // With one or more attempts and no pending signature, or an attempt already closed by
            // its signature, the current attempt's record is returned directly.
            if (attemptStatus.getAttemptCount() > 0 && (!attemptStatus.needsSignature() || attemptStatus.isClosed())) {
                return AiccRecord.load(connection, transcript.getAttemptKey());
            } else if (!attemptStatus.isClosed() && attemptStatus.isSignable() && attemptStatus.needsSignature()) {
                // The count is captured before signing so that the reload below can detect the new
                // attempt.
                final int attemptCount = attemptStatus.getAttemptCount();
                // A not-started transcript is first moved to IN_PROCESS; it is signed only when
                // config is set, while a started transcript is always signed.
                if (CourseStatus.NOT_STARTED == transcript.getStatus()) {
                    StatusUpdater updater = new StatusUpdater(context,
                            CourseStatus.IN_PROCESS, true);
                    updater.update();
                    if (config != null) {
                        applyESignature(transcript);
                    }
                } else {
                    applyESignature(transcript);
                }
                // The transcript is reloaded so that the attempt key and count reflect the status
                // and signature changes.
                transcript = (TranscriptEntry3) courseDao.findById(transcript.getTranscriptId())
                        .get();
                attemptStatus = new CourseAttemptStatus(connection, transcript);
                // a new attempt is expected after signing
                if (attemptStatus.getAttemptCount() == attemptCount + 1) {
                    return AiccRecord.load(connection, transcript.getAttemptKey());
                }
            }
        }
        return null;
    }

    @Override
    protected boolean isActionEligible(Course course, String itemId, String instanceId,
            boolean isCheckAccess) {
        AssessmentItem item = null;
        if (!course.getTracking().isEnabled()) {
            return false;
        }
        // The assessment item is looked up by instance id; entries that are not AssessmentItem
        // become null, which makes the course ineligible.
        item = course.getEntries().get(instanceId)
                instanceof AssessmentItem ? (AssessmentItem) course.getEntries()
                .get(instanceId) : null;
        if (item != null
                && item.isTrackable()) {
            // Access is checked only when isCheckAccess is true, which in collectActions is the
            // optional path.
            if (isCheckAccess && !isActionAllowed(course, itemId, instanceId)) {
                return false;
            }
            return true;
        }
        return false;
    }
}
