package com.lorlator.transcript.course;

import com.lorlator.aicc.runtime.model.item.AiccItemUpdater;
import com.lorlator.aicc.runtime.status.LessonStatus;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.AssessmentMode;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.SubmissionType;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptUpdate;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.dao.result.CourseDataAccess;

import java.sql.Connection;

public class CourseAccessRules {
    private final TranscriptEntry3 enrollment;

    private int maxAttempts;
    private int attemptCount;
    private SubmissionType submissionType;
    private AssessmentMode assessmentMode;
    private boolean hasAttempted;
    private boolean hasCompleted;
    private final CourseDataAccess resultStore;
    private Boolean cachedResult = null;

    public CourseAccessRules(Connection cnn, TranscriptEntry3 rec) {
        this(cnn, rec, AiccItemUpdater.load(cnn, rec.getAiccKey()));
    }

    public CourseAccessRules(Connection cnn, TranscriptEntry3 rec, AiccItemUpdater aiccRec) {
        this(cnn, rec, aiccRec, null);
    }

    public CourseAccessRules(Connection cnn, TranscriptEntry3 rec, AiccItemUpdater aiccRec, Boolean cachedResult) {
        super();
        this.resultStore = new CourseDataAccess(cnn);
        this.enrollment = rec;


        if (this.isEnabled()) {
            // DEFAULT to UNL access rule.
            this.maxAttempts = rec.getMaxAttempts() == null ? CourseRecord.UNLIMITED_ATTEMPTS : rec.getMaxAttempts();
            this.attemptCount = rec.getAttemptCount();
            this.submissionType = rec.getSubmissionType();
            this.assessmentMode = rec.getAssessmentMode();
            if (aiccRec != null) {
                LessonStatus status = aiccRec.getLessonStatus();
                this.hasAttempted = status == LessonStatus.NOT_ATTEMPTED ? false : true;
                this.hasCompleted = status == LessonStatus.PASSED || status == LessonStatus.FAILED
                        || status == LessonStatus.COMPLETED;
            }
        }
        this.cachedResult = cachedResult;
    }

    public TranscriptEntry3 getEnrollment() {
        return this.enrollment;
    }

    public boolean isRecordPresent() {
        if (null == cachedResult) {
            cachedResult = this.resultStore.hasResult(enrollment.getId());
        }
        return cachedResult.booleanValue();
    }

    public boolean isAutoCompleteReady(boolean hasResult) {
        return (((this.assessmentMode == AssessmentMode.AUTO) && this.isRecordPresent()
                && hasResult) || ((this.attemptCount == this.maxAttempts) && this.hasCompleted));
    }

    public boolean isAutoReady() {
        return isAutoCompleteReady(true);
    }


    private boolean hasSubmittedAttempts() {
        return (this.attemptCount > 1) || (this.attemptCount == 1) && this.hasCompleted;
    }

    public boolean isManualSubmitReady() {
        return this.isEnabled() && this.assessmentMode == AssessmentMode.MANUAL
                && this.hasSubmittedAttempts();
    }

    public int getMaxAttempts() {
        return this.maxAttempts;
    }

    public int getAttemptCount() {
        return this.attemptCount;
    }

    public SubmissionType getSubmissionType() {
        return this.submissionType;
    }

    public AssessmentMode getAssessmentMode() {
        return this.assessmentMode;
    }

    public static boolean isDeliverable(NavItem mod) {
        return mod.isLaunchable() && !(mod == NavItem.LICENSE);
    }

    public boolean isEnabled() {
        return isDeliverable(this.enrollment.getNavItem());
    }

    public boolean isStatusActive() {
        return isActiveStatus(this.enrollment.getStatus());
    }

    public boolean isAdministrative() {
        return this.enrollment.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY;
    }

    public static boolean isActiveStatus(CourseStatus status) {
        boolean result = !CourseStatus.isCompletedSigned(status) && !CourseStatus.isAdministrativeType(status);
        return result;
    }

    public boolean isOpenForSubmit(boolean hasAttemptKeyCheck) {
        return this.isEnabled() && ((hasAttemptKeyCheck ? !this.isUnlimited() : !this.isSpecialUnlimited()))
                && !this.enrollment.isLocked();
    }

    public void saveRecord(ContextManager cM, SignatureContext wF) {
        if (TranscriptEntry3.canSaveResult(cM, this.enrollment)) {
            this.resultStore.saveResult(cM.getUserId(), this.enrollment,  this.attemptCount > 0 , wF);
        }
    }

    public boolean isLimitReachedAndDone() {

        return !this.isUnlimited() && (this.attemptCount >= this.maxAttempts) && this.hasCompleted;
    }

    public boolean isUnlimited() {
        return (this.maxAttempts == CourseRecord.UNLIMITED_ATTEMPTS);
    }

    public boolean isReviewable() {
        if (this.isFinalizedStatus()) {
            return false;
        }
        return this.isReadyToStart();
    }

    public boolean isRestartable() {

        if (!this.isEnabled() || this.isFinalizedStatus()) {
            return false;
        }

        return !this.isReadyToStart();
    }

    private boolean isFinalizedStatus() {
        return this.enrollment.isLocked()
                || CourseStatus.isCompleted(this.enrollment.getStatus())
                || this.enrollment.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY;
    }

    private boolean isReadyToStart() {
        if ((this.attemptCount == 0) && !this.hasAttempted) {
            return true;
        } else if (this.attemptCount > 0 && this.hasCompleted) {
            return true;
        }
        return false;
    }

    private boolean isSpecialUnlimited() {
        return ((this.submissionType == SubmissionType.getDefault()) && (this.assessmentMode == AssessmentMode.getDefault())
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

    public boolean evaluateWith(ContextManager cM, Connection cnn, SignatureContext wFC, User usr, TranscriptUpdate ed) {
        boolean result = cM.getCourseEvaluator(usr).evaluate(cM, cnn, wFC, this.enrollment, ed, usr);
        return result;
    }
   
    public boolean saveAttempt(ContextManager cM, Connection cnn) {
        boolean result = this.isManualSubmitReady();
        boolean b = TabListSessions.isLegacyMode();
        if (result) {
            result = new TranscriptDao2(cnn).saveManualAttempt(cM, enrollment);
           
            if (!b)
                return result;
        }

        result = new TranscriptDao2(cnn).saveAttempt(cM, enrollment);
      
        return result;
    }
}
