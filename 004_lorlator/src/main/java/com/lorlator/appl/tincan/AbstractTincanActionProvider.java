/*
 * Builds the list of Tincan actions for the course entries picked by a course filter, and leaves
 * it to subclasses to decide which actions each course gets and whether it is eligible.
 * collectActions loads the entries, fetches their courses in one batch keyed by item id, and for
 * each course that is not skipped asks isActionEligible before calling addAvailableActions or
 * addOptionalActions, which append to one shared list. The access helpers combine catalog access
 * rules, instructor review permissions, participant membership and learner visibility.
 * processTranscript and saveAiccRecord complete a tracked attempt's AICC record, save it, and then
 * write it out through an AiccRecordSaver.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.tincan.json.TincanJsonActionInfo;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.aicc.data.model.record.AiccRecord;
import com.lorlator.aicc.data.model.record.AiccRecordSaver;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.transcript.course.CourseAttemptStatus;
import com.lorlator.util.EKPDate;
import com.lorlator.view.course.model.CourseKey;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTincanActionProvider extends TincanActionSource {

    /**
     * Field initializers run after the superclass constructor returns, so getConnection and
     * getEnvironment must already work at that point; subclasses reuse this DAO to load
     * transcripts.
     */
    protected ApprovalDao courseDao = new ApprovalDao(getConnection(), getEnvironment().getCatalogContext());

    public AbstractTincanActionProvider(TincanContext tincanContext, boolean debugMode,
            boolean verboseMode) {
        super(tincanContext, debugMode, verboseMode);
    }

    /**
     * Collects the available and optional actions for each course entry.
     */
    @Override
    public List<TincanAction> collectActions() {
        // Read once per call; a non-null value lets suspended courses through, allows optional
        // actions in learner view, and stops the loop after the first course that is not skipped.
        final String[] config = ConfigUtil.getValues();

        // Restricted users get an immutable empty list, so callers must not add to the result.
        if (getEnvironment().getUser().getUserType().isRestricted()) {
            return Collections.emptyList();
        }

        final List<TincanAction> actions = Lists.newArrayList();
        final List<CourseKey> entries = loadCourseEntries();
        // One batched cache lookup; EntryTransform turns each key into its item id, so the map is
        // keyed by item id alone and several instances of one item share a Course.
        final Map<String, Course> catalogMap =
                getEnvironment().getCatalogContext().getCourseCache().loadCourses(getConnection(),
                        Lists.transform(entries, new EntryTransform()));

        for (final CourseKey entry : entries) {
            final String itemId = entry.getItemId();
            final String instanceId = entry.getInstanceId();
            final Course course = catalogMap.get(itemId);
            // Retired courses are always skipped; a suspended course is skipped only when config
            // is null, so with config set a suspended, non-retired course is still processed.
            if (!course.isRetired() && !(course.isSuspended() && config == null)) {
                // Available actions are checked with isCheckAccess false, and optional ones with
                // true.
                if (context.isLearnerView()) {
                    // in learner view optional actions are only considered after available ones
                    if (includeAvailable()
                            && isActionEligible(course, itemId, instanceId, false)) {
                        addAvailableActions(course, itemId, instanceId, actions);
                        if (config != null && includeOptional()
                                && isActionEligible(course, itemId, instanceId, true)) {
                            addOptionalActions(course, itemId, instanceId, actions);
                        }
                    }
                } else if (includeOptional()
                        && isActionEligible(course, itemId, instanceId, true)) {
                    addOptionalActions(course, itemId, instanceId, actions);
                }
                // This is reached only for courses that passed the retired/suspended check, so
                // skipped courses do not end the loop, and with config set at most one course adds
                // actions.
                if (config != null) {
                    break;
                }
            }
        }

        return actions;
    }

    private List<CourseKey> loadCourseEntries() {
        // The subclass's getCourseFilter picks the entries, and their list order is the order in
        // which actions are collected.
        return new com.lorlator.dao.appl.entry.CourseEntryDao(getConnection()).findEntries(getConnection(), getCourseFilter());
    }

    /**
     * @param itemId
     * @param instanceId
     * @return true if the lookup finds no entries for the learner on the specified item instance
     */
    protected boolean isNotEnrolled(String itemId, String instanceId) {
        // The lookup uses the learner's id, not the current user's; a null or empty result counts
        // as not enrolled.
        List<?> results = courseDao.findByItemAndUser(itemId, instanceId, getLearner().getUserId());
        if (results == null || results.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * @param course
     * @param itemId
     * @param instanceId
     * @return whether action are allowed
     */
    protected boolean isActionAllowed(Course course, String itemId, String instanceId) {
        // An instructor without catalog access still qualifies by holding the review-details
        // permission and being listed as a participant, but only if the learner is visible.
        return (hasCourseAccess(itemId, instanceId) || canReviewDetails(course, itemId))
                && isVisibleParticipant();
    }

    /**
     * Unlike isActionAllowed, there is no visibility check, and the review route also needs the
     * enroll-from-review permission.
     */
    protected boolean isAnyActionAllowed(Course course, String itemId, String instanceId) {
        return hasCourseAccess(itemId, instanceId) || canEnrollFromReview(course, itemId);
    }

    /**
     * Validates the catalog access rules.
     * 
     * @param itemId
     * @param instanceId
     * @return whether access allowed
     */
    protected boolean hasCourseAccess(String itemId, String instanceId) {
        // Access is evaluated with the session permissions and the current user's profile, not the
        // learner's.
        return AccessRules.isAccessible(userSession.getPermissions(),
                getEnvironment().getUserProfile(getCurrentUser().getUserId(), getConnection()), getConnection(), itemId, instanceId);
    }

    protected boolean canReviewDetails(Course course, String itemId) {
        return userSession.getPermissions()
                .hasPermission(MenuPermission.INSTRUCTOR_REVIEW_DETAILS)
                && isParticipantOf(course, itemId);
    }

    protected boolean canEnrollFromReview(Course course, String itemId) {
        return canReviewDetails(course, itemId) && userSession.getPermissions().hasPermission(
                MenuPermission.ENROLL_PARTICIPANT_FROM_TEACH_REVIEW);
    }

    protected boolean isVisibleParticipant() {
        return context.getVisibility().isVisible(ObjectType.VISIBLE_PARTICIPANT, getLearner().getUserId());
    }

    private boolean isParticipantOf(Course course, String itemId) {
        // The participant set comes from the entry stored under the item id and is matched against
        // the current user's id.
        CatalogEntry entry = (CatalogEntry) course.getEntries().get(itemId);
        Set<String> participantUids = entry.getParticipantIds();
        return participantUids.contains(getCurrentUser().getUserId());
    }

    protected abstract void addAvailableActions(Course course, String itemId, String instanceId,
            List<TincanAction> actions);

    protected abstract void addOptionalActions(Course course, String itemId, String instanceId,
            List<TincanAction> actions);

    protected TincanAction createAction(String itemId, String instanceId,
            ActionMetadata actionKey,
            TincanJsonActionInfo externalActionInfo) {
        // The action carries the learner's display name and the registration id, with an empty
        // first string and 0 in the numeric slot.
        return new TincanAction("", getLearner().getDisplayName(), getRegistration().getId(), itemId, instanceId,
                0, actionKey, externalActionInfo);
    }

    protected abstract boolean isActionEligible(Course course, String itemId, String instanceId,
            boolean isCheckAccess);

    protected void applyESignature(TranscriptEntry3 transcript) {
        CourseAttemptStatus attemptStatus = new CourseAttemptStatus(getConnection(), transcript);
        // Closed attempts are left alone; otherwise a signature is applied only when the attempt
        // is signable and still needs one, signed by the context actor for the current user.
        if (attemptStatus.isClosed()) {
            return;
        }
        if (attemptStatus.isSignable() && attemptStatus.needsSignature()) {
            attemptStatus.applySignature(context.getActor(),
                    ESignatureContext.forUser(getCurrentUser().getUserId()));
        }
    }

    public void processTranscript(TranscriptEntry3 transcript) {
        if (transcript.getTracking().isEnabled()) {
            AiccRecord record = AiccRecord.load(getConnection(), transcript.getAttemptKey());
            saveAiccRecord(record);
        }
    }

    protected void saveAiccRecord(AiccRecord record) {
        // fill in a missing status or end date before saving
        if (record.getStatus() == 0 || record.getEndDate() == null) {
            if (record.getStatus() == 0) {
                record.setStatus(1);
            }
            if (record.getEndDate() == null) {
                record.setEndDate(EKPDate.now());
            }
            record.save(context.getActor(), getConnection());
        }

        // The saver is keyed by the record's object id and the current time and writes for the
        // record's session id.
        AiccRecordSaver aiccSaver =
                new AiccRecordSaver(record.getObjectId(), EKPDate.now());
        aiccSaver.write(getConnection(), record.getSessionId());
    }

    private class EntryTransform implements
            Function<CourseKey, String> {

        @Override
        public String apply(CourseKey entry) {
            return entry.getItemId();
        }

    }
}
