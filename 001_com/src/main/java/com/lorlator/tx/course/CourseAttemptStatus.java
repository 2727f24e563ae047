/*
 * Summarizes one enrollment's attempt state and answers whether the learner may start, resume,
 * retake or auto-complete the course. The constructor copies the attempt limit, count, grade
 * method and delivery mode from the transcript only when its nav page is eligible. When an AICC
 * course is also given, it derives the attempted and finished-attempt flags from that course's
 * lesson status. Otherwise these fields keep their defaults (0, null, false), and every check
 * below reads that zero state. hasCompletedBefore queries AttemptDao at most once per instance and
 * keeps the answer, unless the caller supplied it. Writes go through AttemptDao (saveProgress),
 * the context's completion handler (submitAttempt) or EnrollmentDao (persistStatus).
 */
package com.lorlator.tx.course;

import com.lorlator.transcript.course.TabListSessions;
import com.lorlator.aicc.data.model.course.AiccCourse;
import com.lorlator.aicc.data.status.AttemptStatus;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.DeliveryMode;
import com.lorlator.appl.course.GradeMethod;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.TranscriptUpdate;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.attempt.AttemptDao;
import com.lorlator.dao.transcript.EnrollmentDao;

import java.sql.Connection;

public class CourseAttemptStatus {
    private int attemptLimit;
    private int attemptCount;
    private GradeMethod gradeMethod;
    private DeliveryMode deliveryMode;
    private boolean attempted;
    private boolean completedAttempt;
    private final Enrollment2 transcript;
    private final AttemptDao attemptDao;
    /**
     * Null means not yet looked up; the first hasCompletedBefore call fills it from the database.
     */
    private Boolean cachedCheck;

    public CourseAttemptStatus(Connection connection, Enrollment2 transcript) {
        // Loads the AICC course by the transcript's content id; if none is found, the attempted
        // and finished flags stay false.
        this(connection, transcript, AiccCourse.load(connection, transcript.getContentId()));
    }

    public CourseAttemptStatus(Connection connection, Enrollment2 transcript, AiccCourse aiccCourse) {
        this(connection, transcript, aiccCourse, (Boolean) null);
    }

    public CourseAttemptStatus(Connection connection, Enrollment2 transcript, AiccCourse aiccCourse, Boolean cachedCheck) {
        this.attemptDao = new AttemptDao(connection);
        this.transcript = transcript;
        if (this.isEnrollable()) {
            // A missing limit is stored as CourseDetails.UNLIMITED_ATTEMPTS so isUnlimitedAttempts
            // and isSpecialMode recognise it.
            this.attemptLimit = transcript.getAttemptLimit() == null ? CourseDetails.UNLIMITED_ATTEMPTS : transcript.getAttemptLimit();
            this.attemptCount = transcript.getAttemptCount();
            this.gradeMethod = transcript.getGradeMethod();
            this.deliveryMode = transcript.getDeliveryMode();
            if (aiccCourse != null) {
                AttemptStatus lessonStatus = aiccCourse.getLessonStatus();
                // Any lesson status other than NOT_ATTEMPTED counts as attempted, but only PASSED,
                // FAILED or COMPLETED counts as a finished attempt, so an in-progress lesson is
                // attempted yet unfinished.
                this.attempted = lessonStatus != AttemptStatus.NOT_ATTEMPTED;
                this.completedAttempt = lessonStatus == AttemptStatus.PASSED || lessonStatus == AttemptStatus.FAILED || lessonStatus == AttemptStatus.COMPLETED;
            }
        }

        this.cachedCheck = cachedCheck;
    }

    public Enrollment2 getTranscript() {
        return this.transcript;
    }

    public boolean hasCompletedBefore() {
        if (this.cachedCheck == null) {
            this.cachedCheck = this.attemptDao.hasCompleted(this.transcript.getId());
        }

        return this.cachedCheck;
    }

    public boolean canAutoComplete(boolean autoAllowed) {
        // && binds tighter than ||: true for AUTO delivery with a prior completion when the caller
        // allows it, or when the count has reached the limit exactly and the last attempt finished
        // (limit 3, count 3, finished gives true in any mode). The DAO lookup only runs for AUTO
        // delivery because of short-circuiting.
        return this.deliveryMode == DeliveryMode.AUTO && this.hasCompletedBefore() && autoAllowed || this.attemptCount == this.attemptLimit && this.completedAttempt;
    }

    public boolean canAutoCompleteNow() {
        return this.canAutoComplete(true);
    }

    private boolean hasPriorAttempts() {
        // Two or more attempts always count as prior; a single attempt counts only once it has
        // finished.
        return this.attemptCount > 1 || this.attemptCount == 1 && this.completedAttempt;
    }

    public boolean isManualPending() {
        return this.isEnrollable() && this.deliveryMode == DeliveryMode.MANUAL && this.hasPriorAttempts();
    }

    public int getAttemptLimit() {
        return this.attemptLimit;
    }

    public int getAttemptCount() {
        return this.attemptCount;
    }

    public GradeMethod getGradeMethod() {
        return this.gradeMethod;
    }

    public DeliveryMode getDeliveryMode() {
        return this.deliveryMode;
    }

    public static boolean isEligibleMode(NavPage mode) {
        return mode.isGlobal() && mode != NavPage.restrictedPage;
    }

    public boolean isEnrollable() {
        return isEligibleMode(this.transcript.getNavPage());
    }

    public boolean hasActiveStatus() {
        return isActiveStatus(this.transcript.getStatus());
    }

    public boolean isAdministrativeEntry() {
        return this.transcript.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY;
    }

    public static boolean isActiveStatus(CourseStatus status) {
        return !CourseStatus.isWithdrawn(status) && !CourseStatus.isClosed(status);
    }

    public boolean canStart(boolean checkUnlimited) {
        // With checkUnlimited, unlimited attempts block starting; without it, only the
        // default-grade, default-delivery, unlimited combination blocks. A locked transcript
        // blocks in both cases.
        return this.isEnrollable() && (checkUnlimited ? !this.isUnlimitedAttempts() : !this.isSpecialMode()) && !this.transcript.isLocked();
    }

    public void saveProgress(ContextManager context, SignatureInfo signature) {
    	if (Enrollment2.canSave(context, transcript)) {
    		// Nothing is written unless Enrollment2.canSave allows it; the flag passed on tells
    		// the DAO whether any attempt has been counted yet.
    		this.attemptDao.save(context.getUserId(), this.transcript, this.attemptCount > 0, signature);
    	}
    }

    public boolean isPassedEnough() {
        // Example: limit 2, count 2 and a finished attempt gives true; an unlimited limit never
        // does.
        return !this.isUnlimitedAttempts() && this.attemptCount >= this.attemptLimit && this.completedAttempt;
    }

    public boolean isUnlimitedAttempts() {
        return this.attemptLimit == CourseDetails.UNLIMITED_ATTEMPTS;
    }

    public boolean canResume() {
        // Locked, completed or administrative-entry transcripts never resume; otherwise the answer
        // is isAttemptComplete.
        return this.isTerminalStatus() ? false : this.isAttemptComplete();
    }

    public boolean canAttemptNow() {
        if (this.isEnrollable() && !this.isTerminalStatus()) {
            return !this.isAttemptComplete();
        }
        return false;
    }

    private boolean isTerminalStatus() {
        return this.transcript.isLocked() || CourseStatus.isCompleted(this.transcript.getStatus()) || this.transcript.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY;
    }

    private boolean isAttemptComplete() {
        // No counted attempts and no AICC activity counts as complete. With a count of 0 but AICC
        // activity, the result is false; with attempts counted, it is true only when the last one
        // finished.
        if (this.attemptCount == 0 && !this.attempted) {
            return true;
        } else {
            return this.attemptCount > 0 && this.completedAttempt;
        }
    }

    private boolean isSpecialMode() {
        return this.gradeMethod == GradeMethod.defaultMethod() && this.deliveryMode == DeliveryMode.defaultMode() && this.isUnlimitedAttempts();
    }

    public boolean canRetake() {
        // Retaking needs an eligible page and must not be blocked by a reached limit; the
        // default-grade, default-delivery, unlimited combination never retakes.
        if (this.isEnrollable() && !this.isPassedEnough()) {
            if (this.isSpecialMode()) {
                return false;
            }
            return this.canResume();
        }
        return false;
    }

    public boolean submitAttempt(ContextManager context, Connection connection, SignatureInfo signature,
                                 UserAssignment assignment, TranscriptUpdate update) {
        return context.getCompletionHandler(assignment).complete(context, connection, signature, this.transcript, update, assignment);
    }

    public boolean persistStatus(ContextManager context, Connection connection) {
        String flag = TabListSessions.currentSession();
        boolean saved;
        // Manual-delivery enrollments with prior attempts are saved through saveManual. When a
        // TabListSessions session is current, that result is returned. Otherwise the regular save
        // also runs, and only its result is returned.
        if (this.isManualPending()) {
            saved = (new EnrollmentDao(connection)).saveManual(context, this.transcript);
            if (flag != null) {
                return saved;
            }
        }

        saved = (new EnrollmentDao(connection)).save(context, this.transcript);
        return saved;
    }
}
