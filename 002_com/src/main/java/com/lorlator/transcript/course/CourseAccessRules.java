/*
 * Decides which attempt actions one enrollment transcript allows, from its grading method, attempt
 * limit, attempt count, submission mode and AICC attempt status. The constructor copies these
 * values into fields only when the grading method maps to a deliverable module; otherwise the
 * counters keep their zero, false and null defaults. The public predicates combine those fields,
 * and isRecordPresent queries an AttemptStore at most once per instance. saveRecord, evaluateWith
 * and saveAttempt hand the transcript to the attempt store, the user's launcher and TranscriptDao
 * respectively.
 */
package com.lorlator.transcript.course;

import com.lorlator.aicc.model.runtime.data.AiccData;
import com.lorlator.aicc.model.status.AttemptStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.ScoringMethod;
import com.lorlator.appl.course.SubmissionMode;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.transcript.CompletionKind;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.attempt.AttemptStore;
import com.lorlator.dao.transcript.TranscriptDao;

import java.sql.Connection;

public class CourseAccessRules {
    private final Transcript enrollment;

    private int maxAttempts;
    private int attemptCount;
    private ScoringMethod submissionType;
    private SubmissionMode assessmentMode;
    private boolean hasAttempted;
    private boolean hasCompleted;
    private final AttemptStore resultStore;
    /**
     * Memoized prior-completion answer; null means not yet asked, and a non-null value passed to
     * the constructor avoids the store query entirely.
     */
    private Boolean cachedResult = null;

    public CourseAccessRules(Connection cnn, Transcript rec) {
        this(cnn, rec, AiccData.load(cnn, rec.getGrade()));
    }

    public CourseAccessRules(Connection cnn, Transcript rec, AiccData aiccRec) {
        this(cnn, rec, aiccRec, null);
    }

    public CourseAccessRules(Connection cnn, Transcript rec, AiccData aiccRec, Boolean cachedResult) {
        super();
        this.resultStore = new AttemptStore(cnn);
        // The transcript must be assigned before isEnabled runs below, because isEnabled reads the
        // grading method from it.
        this.enrollment = rec;


        if (this.isEnabled()) {
            // DEFAULT to UNL access rule.
            this.maxAttempts = rec.getStatusCode() == null ? CompositeEnrollment.UNLIMITED : rec.getStatusCode().intValue();
            this.attemptCount = rec.getSequenceNumber();
            this.submissionType = rec.getLevel();
            this.assessmentMode = rec.getDelivery();
            // Without AICC data both the attempted and completed flags stay false.
            if (aiccRec != null) {
                AttemptStatus status = aiccRec.getStatus();
                // Any status except NOT_ATTEMPTED counts as attempted, null included; only PASSED,
                // FAILED and COMPLETED count as completed.
                this.hasAttempted = status == AttemptStatus.NOT_ATTEMPTED ? false : true;
                this.hasCompleted = status == AttemptStatus.PASSED || status == AttemptStatus.FAILED
                        || status == AttemptStatus.COMPLETED;
            }
        }
        this.cachedResult = cachedResult;
    }

    public Transcript getEnrollment() {
        return this.enrollment;
    }

    public boolean isRecordPresent() {
        if (null == cachedResult) {
            cachedResult = this.resultStore.hasPriorCompletion(enrollment.getId());
        }
        return cachedResult.booleanValue();
    }

    public boolean isAutoCompleteReady(boolean hasResult) {
        // True for auto mode with a stored prior completion and a caller-reported result, or when
        // the count equals the limit and the status is completed, e.g. limit 3, count 3.
        // Short-circuiting queries the store only in AUTO mode.
        return (((this.assessmentMode == SubmissionMode.AUTO) && this.isRecordPresent()
                && hasResult) || ((this.attemptCount == this.maxAttempts) && this.hasCompleted));
    }

    public boolean isAutoReady() {
        return isAutoCompleteReady(true);
    }


    private boolean hasSubmittedAttempts() {
        // && binds tighter than ||, so two or more attempts always qualify, a single attempt only
        // once completed, and zero never.
        return (this.attemptCount > 1) || (this.attemptCount == 1) && this.hasCompleted;
    }

    public boolean isManualSubmitReady() {
        return this.isEnabled() && this.assessmentMode == SubmissionMode.MANUAL
                && this.hasSubmittedAttempts();
    }

    public int getMaxAttempts() {
        return this.maxAttempts;
    }

    public int getAttemptCount() {
        return this.attemptCount;
    }

    public ScoringMethod getSubmissionType() {
        return this.submissionType;
    }

    public SubmissionMode getAssessmentMode() {
        return this.assessmentMode;
    }

    public static boolean isDeliverable(Module mod) {
        return mod.fixed && !(mod == Module.NONE);
    }

    public boolean isEnabled() {
        return isDeliverable(Module.fromLabel(this.enrollment.getGradingMethod()));
    }

    public boolean isStatusActive() {
        return isActiveStatus(this.enrollment.getStatus());
    }

    public boolean isAdministrative() {
        return this.enrollment.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY;
    }

    public static boolean isActiveStatus(CourseStatus status) {
        return !CourseStatus.isCompletedSigned(status) && !CourseStatus.isAdministrativeType(status);
    }

    public boolean isOpenForSubmit(boolean hasAttemptKeyCheck) {
        // The flag picks the limit test: with it, only limited transcripts are open; without it,
        // only the default-scoring, default-mode, unlimited combination is excluded. A closed
        // transcript is never open.
        return this.isEnabled() && ((hasAttemptKeyCheck ? !this.isUnlimited() : !this.isSpecialUnlimited()))
                && !this.enrollment.isClosed();
    }

    public void saveRecord(ContextManager cM, ESignatureContext wF) {
        if (Transcript.canView(cM, this.enrollment)) {
            // Nothing is recorded when the actor may not view the transcript; the boolean tells
            // the store whether any attempt was counted.
            this.resultStore.record(cM.getActorId(), this.enrollment,  this.attemptCount > 0 , wF);
        }
    }

    public boolean isLimitReachedAndDone() {

        // Example: limit 2 with count 2 or 3 and a completed status gives true.
        return !this.isUnlimited() && (this.attemptCount >= this.maxAttempts) && this.hasCompleted;
    }

    public boolean isUnlimited() {
        return (this.maxAttempts == CompositeEnrollment.UNLIMITED);
    }

    public boolean isReviewable() {
        if (this.isFinalizedStatus()) {
            return false;
        }
        return this.isReadyToStart();
    }

    /**
     * For an enabled, non-finalized transcript this and isReviewable always return opposite
     * values, both keyed on isReadyToStart.
     */
    public boolean isRestartable() {

        if (!this.isEnabled() || this.isFinalizedStatus()) {
            return false;
        }

        return !this.isReadyToStart();
    }

    private boolean isFinalizedStatus() {
        return this.enrollment.isClosed()
                || CourseStatus.isCompleted(this.enrollment.getStatus())
                || this.enrollment.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY;
    }

    private boolean isReadyToStart() {
        // Count 1 with an incomplete status is an attempt in progress and returns false.
        if ((this.attemptCount == 0) && !this.hasAttempted) {
            return true;
        } else if (this.attemptCount > 0 && this.hasCompleted) {
            return true;
        }
        return false;
    }

    private boolean isSpecialUnlimited() {
        return ((this.submissionType == ScoringMethod.defaultMethod()) && (this.assessmentMode == SubmissionMode.defaultMode())
                && this.isUnlimited());
    }

    public boolean isActionable() {
        if (!this.isEnabled() || this.isLimitReachedAndDone()) {
            return false;
        }
        if (this.isSpecialUnlimited()) {
            return false;
        }

        return this.isReviewable();
    }

    public boolean evaluateWith(ContextManager cM, Connection cnn, ESignatureContext wFC, UserAccount usr, CompletionKind ed) {
        return cM.getLauncher(usr).launch(cM, cnn, wFC, this.enrollment, ed, usr);
    }
   
    public boolean saveAttempt(ContextManager cM, Connection cnn) {
        boolean result = this.isManualSubmitReady();
        boolean b = TabListSessions.isLegacyMode();
        // When manual submission is ready the transcript is deleted and, outside legacy mode, the
        // delete result is returned; in legacy mode, or when not ready, it is then saved and the
        // save result returned.
        if (result) {
            result = new TranscriptDao(cnn).deleteTranscript(cM, enrollment);
           
            if (!b)
                return result;
        }

        return new TranscriptDao(cnn).saveTranscript(cM, enrollment);
    }
}
