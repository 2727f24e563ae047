package com.lorlator.transcript.course;

import com.lorlator.aicc.model.data.record.AiccRecord;
import com.lorlator.aicc.model.status.OutcomeStatus;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.DeliveryMode;
import com.lorlator.appl.course.ScoreMethod;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.TranscriptCache;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.history.CourseEntryDao;
import com.lorlator.dao.transcript.ApprovalDao;

import java.sql.Connection;

/**
 * Helper object used to manage multiple attempts of enrollments.
 */
public class CourseAttemptStatus {
  private final TranscriptEntry3 transcript;
  private int attemptCount, passCount;
  private ScoreMethod scoreMethod;
  private DeliveryMode deliveryMode;
  private boolean attempted, completedAttempt;
  private final CourseEntryDao history;
  private Boolean cachedSelfAsserted;

  public CourseAttemptStatus(Connection conn, TranscriptEntry3 transcript) {
    this(conn, transcript, AiccRecord.findRecord(conn, transcript.getCourseId()));
  }

  public CourseAttemptStatus(Connection conn, TranscriptEntry3 transcript, AiccRecord record) {
    this(conn, transcript, record, null);
  }

  public CourseAttemptStatus(Connection conn, TranscriptEntry3 transcript, AiccRecord record, Boolean cachedSelfAssert) {
    this.history = new CourseEntryDao(conn);
    this.transcript = transcript;
    if (isActive()) {
      attemptCount = transcript.getMaxAttempts() == null ?
          Course.UNLIMITED : transcript.getMaxAttempts().intValue();
      passCount = transcript.getPassCount();
      scoreMethod = transcript.getScoreMethod();
      deliveryMode = transcript.getDeliveryMode();
      if (record != null) {
        OutcomeStatus outcome = record.getOutcome();
        attempted = outcome != OutcomeStatus.NOT_ATTEMPTED;
        completedAttempt = outcome == OutcomeStatus.PASSED || outcome == OutcomeStatus.FAILED ||
            outcome == OutcomeStatus.COMPLETED;
      }
    }
    this.cachedSelfAsserted = cachedSelfAssert;
  }

  /** @return the transcript entry for this enrollment. */
  public TranscriptEntry3 getTranscript() {
    return transcript;
  }

  /**
   * @return true if the user has selected self-assertion.
   */
  public boolean isSelfAsserted() {
    if (cachedSelfAsserted == null) {
      cachedSelfAsserted = history.hasSelfAssertion(transcript.getCode());
    }
    return cachedSelfAsserted;
  }

  /**
   * Check if the enrollment can be completed automatically.
   */
  public boolean isAutoCompletable(boolean checkSelfAsserted) {
    return (deliveryMode == DeliveryMode.AUTO && isSelfAsserted() &&
        checkSelfAsserted) ||
        (passCount == attemptCount && completedAttempt);
  }

  public boolean canAutoComplete() {
    return isAutoCompletable(true);
  }

  private boolean hasCompletedAttempts() {
    return passCount > 1 || (passCount == 1 && completedAttempt);
  }
  /**
   * @return true if the enrollment is active, manually delivered and has completed attempts
   */
  public boolean isManuallyCompletable() {
    return isActive() && deliveryMode == DeliveryMode.MANUAL && hasCompletedAttempts();
  }

  /**
   * @return the maximum number of attempts.
   */
  public int getAttemptCount() {
    return attemptCount;
  }

  /**
   * @return the pass count.
   */
  public int getPassCount() {
    return passCount;
  }

  /**
   * @return the scoring method
   */
  public ScoreMethod getScoreMethod() {
    return scoreMethod;
  }

  /**
   * @return the delivery mode
   */
  public DeliveryMode getDeliveryMode() {
    return deliveryMode;
  }

  /**
   * @param mode the enrollment mode.
   * @return true if the mode is managed and not the demo mode.
   */
  public static boolean isManagedNonDemo(Module mode) {
    return mode.isEnabled() && !Module.DEMO.equals(mode);
  }

  /**
   * @return true if the enrollment is active.
   */
  public boolean isActive() {
    return isActiveStatus(transcript.getEnrollmentStatus());
  }

  /**
   * @return {@code true} if the course status is active.
   */
  public boolean isStatusActive() {
    return isActiveStatus(transcript.getStatus());
  }

  public boolean isAdministrative() {
    return transcript.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY;
  }

  /**
   * @param status the course status.
   * @return {@code true} if the course is neither closed nor private.
   */
  public static boolean isActiveStatus(CourseStatus status) {
    return !CourseStatus.isClosed(status) && !CourseStatus.isPrivate(status);
  }

  /**
   * Determine if a new course attempt can be started.
   * @param managed true to require limited attempts, false to exclude the default manual setup.
   * @return true if the enrollment is active, not exempt and the chosen rule allows it.
   */
  public boolean isAttemptOpen(boolean managed) {
    return isActive() && (managed ? !isUnlimited() :
        !isDefaultManual()) && !transcript.isExempt();
  }

  /**
   * Create a transcript history entry.
   */
  public void saveSignature(ContextManager manager, SignatureContext signature) {
    if (TranscriptEntry3.isAccessibleBy(manager, transcript)) {
      history.save(manager.getSession(), transcript, passCount > 0, signature);
    }
  }

  /**
   * Check if the retake attempts have been met.
   * @return true if the number of allotted attempts has been made.
   */
  public boolean isCompletedAtTarget() {
    return !isUnlimited() && passCount >= attemptCount && completedAttempt;
  }

  /**
   * @return true if the course is configued to be attempted unlimited times.
   */
  public boolean isUnlimited() {
    return attemptCount == Course.UNLIMITED;
  }

  /**
   * Check if the user can retake the enrollment.
   * @return true if the enrollment status allows for retakes and there are attempt credits.
   */
  public boolean canRetake() {
    if (isClosedForAttempts()) {
      return false;
    }
    return hasAttemptCredit();
  }

  /**
   * @return true if the enrollment is active, open for attempts and has no attempt credit.
   */
  public boolean canRetakeNow() {
    if (!isActive() || isClosedForAttempts()) {
      return false;
    }
    return !hasAttemptCredit();
  }

  private boolean isClosedForAttempts() {
    return transcript.isExempt() || CourseStatus.isTerminal(
        transcript.getStatus()) || transcript.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY;
  }

  private boolean hasAttemptCredit() {
    // nothing passed or attempted yet
    if (passCount == 0 && !attempted) {
      return true;
    }
    // if course has been attempted, retake is possible
    if (passCount > 0 && completedAttempt) {
      return true;
    }
    return false;
  }

  private boolean isDefaultManual() {
    return scoreMethod == ScoreMethod.defaultMethod() &&
        deliveryMode == DeliveryMode.defaultMode() && isUnlimited();
  }

  /**
   * Determine if we can retake course taking into account unlimited attempts.
   * @return true if attempt can be made.
   */
  public boolean canRepeatAttempt() {
    if (!isActive() || isCompletedAtTarget()) {
      return false;
    }
    if (isDefaultManual()) {
      return false;
    }
    return canRetake();
  }

  /**
   * Checks for permission to view/edit/save enrollment.
   * @param contextManager the context used to process the enrollment.
   * @param signature optional e-signature.
   * @return true if access is granted.
   */
  public boolean checkAccess(ContextManager contextManager,
      Connection conn, SignatureContext signature, User course, TranscriptCache attempted) {
    return contextManager.getAccessFor(course).checkAccess(contextManager, conn, signature,
        transcript, attempted, course);
  }

  /**
   * @param conn the dB connection.
   * @return {@code true} if the enrollment has been approved.
   */
  public boolean isApprovalSatisfied(ContextManager contextManager, Connection conn) {
    boolean manual = isManuallyCompletable();
    boolean checked = TabListSessions.isSecondaryFlag();
    boolean approved;
    if (manual) {
      approved = new ApprovalDao(conn).isApprovedFor(contextManager, transcript);
      if (checked) {
        return approved;
      }
    }
    approved = new ApprovalDao(conn).isApproved(contextManager, transcript);
    return approved;
  }
}
