/*
 * Wraps one transcript and answers whether its course can be attempted, retaken, reset or counted
 * as completed, and it persists the outcome. Every constructor ends in the four-argument one. That
 * constructor reads the attempt limit, count, scoring method and submission mode from the
 * transcript only when its grading method maps to a fixed module other than NONE, and it derives
 * the attempted and passed flags from the AICC status; otherwise those fields keep their defaults
 * of zero, null and false. The query methods combine these fields with the transcript's live
 * status, and prior completion is fetched lazily from the attempt store and then cached. save,
 * launch and commit hand the transcript on to the store, the user's launcher or the transcript
 * DAO.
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

/**
 * Provides information about the state of a student's progress in a course.
 */
public class CourseAttemptState {

  private final Transcript transcript;
  private int attemptLimit;
  private int attemptCount;
  private ScoringMethod scoringMethod;
  private SubmissionMode submissionMode;
  private boolean attempted;
  private boolean passed;
  private final AttemptStore attemptStore;
  private Boolean cachedCompletion;

  public CourseAttemptState(Connection conn, Transcript transcript) {
    // Loads AICC data keyed by the transcript's grade before any field is set, so the connection
    // must already be usable.
    this(conn, transcript, AiccData.load(conn, transcript.getGrade()));
  }

  public CourseAttemptState(Connection conn, Transcript transcript, AiccData status) {
    // A null completion flag means unknown, so hasPriorCompletion asks the store on first use.
    this(conn, transcript, status, null);
  }

  public CourseAttemptState(Connection conn, Transcript tran, AiccData status, Boolean isComplete) {
    this.attemptStore = new AttemptStore(conn);
    this.transcript = tran;

    // For untracked courses both limit and count stay 0, so attemptCount == attemptLimit holds in
    // isCompletable; passed also stays false, so that branch still fails.
    if (isTrackable()) {
      // A null status code means no limit; otherwise its int value is the maximum number of
      // attempts.
      attemptLimit = (tran.getStatusCode() == null) ?
          CompositeEnrollment.UNLIMITED : tran.getStatusCode().intValue();
      attemptCount = tran.getSequenceNumber();
      scoringMethod = tran.getLevel();
      submissionMode = tran.getDelivery();

      if (status != null) {
        AttemptStatus aicc = status.getStatus();
        // Any AICC status other than NOT_ATTEMPTED, including null, counts as attempted.
        this.attempted = (aicc != AttemptStatus.NOT_ATTEMPTED);
        // FAILED sets passed as well as PASSED and COMPLETED, so the flag is true for any of these
        // three results.
        this.passed = (aicc == AttemptStatus.PASSED) ||
            (aicc == AttemptStatus.FAILED) ||
            (aicc == AttemptStatus.COMPLETED);
      }
    }
    // A caller-supplied value is kept as is and skips the store lookup entirely.
    this.cachedCompletion = isComplete;
  }

  public Transcript getTranscript() {
    return transcript;
  }

  public boolean hasPriorCompletion() {
    if (cachedCompletion == null) {
      // Queried once by transcript id; the boxed result is cached even when false, so later calls
      // do not reach the store.
      cachedCompletion = attemptStore.hasPriorCompletion(transcript.getId());
    }
    return cachedCompletion.booleanValue();
  }

  public boolean isCompletable(boolean allowRetake) {
    // True for an AUTO-submitted course with a prior completion when retakes are allowed, or when
    // the count equals the limit exactly and passed is set; e.g. limit 3, count 3 and status
    // PASSED gives true whatever allowRetake is.
    return ((submissionMode == SubmissionMode.AUTO) && hasPriorCompletion() && allowRetake) ||
        ((attemptCount == attemptLimit) && passed);
  }

  public boolean isCompleted() {
    return isCompletable(true);
  }

  private boolean hasAttemptedEnough() {
    // Two or more attempts always count; a single attempt counts only when passed is set.
    return (attemptCount > 1) || ((attemptCount == 1) && passed);
  }

  public boolean isManualCheckable() {
    return isTrackable() && (submissionMode == SubmissionMode.MANUAL) && hasAttemptedEnough();
  }

  public int getAttemptLimit() {
    return attemptLimit;
  }

  public int getAttemptCount() {
    return attemptCount;
  }

  public ScoringMethod getScoringMethod() {
    return scoringMethod;
  }

  public SubmissionMode getSubmissionMode() {
    return submissionMode;
  }

  public static boolean supportsTracking(Module property) {
    // A module supports tracking only when its fixed flag is set and it is not NONE.
    return property.fixed && (property != Module.NONE);
  }

  public boolean isTrackable() {
    return supportsTracking(Module.fromLabel(transcript.getGradingMethod()));
  }

  public boolean hasOpenStatus() {
    return isOpenStatus(transcript.getStatus());
  }

  public boolean isAdministrative() {
    return (transcript.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY);
  }

  public static boolean isOpenStatus(CourseStatus status) {
    // Open means neither inactive nor pending by CourseStatus's own rules.
    return !CourseStatus.isInactive(status) && !CourseStatus.isPending(status);
  }

  public boolean canReset(boolean forPacing) {
    // For pacing, a reset needs a finite attempt limit; otherwise it needs a course that is not
    // self-paced; a closed transcript never resets.
    return isTrackable() && (forPacing ? !isUnlimited() : !isSelfPaced()) &&
        !transcript.isClosed();
  }

  public void save(ContextManager appContext, ESignatureContext signature) {
    if (Transcript.canView(appContext, transcript)) {
      // The flag given to the store says whether at least one attempt has been counted; nothing is
      // recorded when the context cannot view the transcript.
      attemptStore.record(appContext.getActorId(), transcript, (attemptCount > 0), signature);
    }
  }

  public boolean hasMetRequirement() {
    // Met only with a finite limit, a count at or above it and passed set; e.g. limit 2, count 2
    // and PASSED gives true, while an UNLIMITED limit never does.
    return !isUnlimited() && (attemptCount >= attemptLimit) && passed;
  }

  private boolean isClosedFlag() {
    // Closed covers explicit closure, any final status and administrative entries.
    return transcript.isClosed() || CourseStatus.isFinal(transcript.getStatus()) ||
        (transcript.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY);
  }

  public boolean isUnlimited() {
    return attemptLimit == CompositeEnrollment.UNLIMITED;
  }

  public boolean isAvailable() {
    if (isClosedFlag()) {
      return false;
    }
    // Once the transcript is open, isAvailable and canAttempt are opposites: it is available while
    // an attempt is pending and attemptable otherwise, and canAttempt also requires tracking.
    return isAttemptPending();
  }

  public boolean canAttempt() {
    if (!isTrackable() || isClosedFlag()) {
      return false;
    }
    return !isAttemptPending();
  }

  /**
   * Pending when nothing has been counted or reported yet, or when at least one attempt is counted
   * and passed is set.
   */
  private boolean isAttemptPending() {
    if (((attemptCount == 0) && !attempted)) { // NotAttempted
      return true;
    }

    if ((attemptCount > 0) && passed) {
      return true;
    }
    return false;
  }

  private boolean isSelfPaced() {
    // Self-paced means the default scoring method, the default submission mode and no attempt
    // limit.
    return (scoringMethod == ScoringMethod.defaultMethod()) &&
        (submissionMode == SubmissionMode.defaultMode()) && isUnlimited();
  }

  public boolean canRetake() {
    // A retake is refused for untracked courses, when the requirement is already met, or when the
    // course is self-paced; otherwise the answer follows isAvailable.
    if (!isTrackable() || hasMetRequirement()) {
      return false;
    }

    if (isSelfPaced()) {
      return false;
    }
    return isAvailable();
  }

  public boolean launch(ContextManager context, Connection conn, ESignatureContext signature,
      UserAccount user, CompletionKind kind) {
    // Launch goes to the launcher the context supplies for this user, and its boolean result is
    // returned unchanged.
    return context.getLauncher(user).launch(context, conn, signature,
        transcript, kind, user);
  }

  public boolean commit(ContextManager context, Connection conn) {
    // Manually checkable transcripts are deleted instead of saved; either way the DAO's result is
    // returned.
    boolean result = isManualCheckable();

    if (result) {
      return new TranscriptDao(conn).deleteTranscript(context, transcript);
    }
    return new TranscriptDao(conn).saveTranscript(context, transcript);
  }
}
