/*
 * Carries a mentor learning item's id, assignment and start and end dates, fixed at construction,
 * plus a note, award status, certified date and expiry date that callers fill in later. The two
 * assignment setters change the assignment object itself rather than any field of this entry.
 */
package com.lorlator.custom.porsche.award;

import com.lorlator.reminder.mail.MailMessage;

import java.sql.Timestamp;

/**
 * Class of transcript entry.  
 */

final public class TranscriptEntry {
  
  private final String learningId;
  private final MailMessage assignment;
  private final Timestamp startDate;
  private final Timestamp endDate;
  private String note = null;
  /**
   * Stays NO_CERTIFICATE until a caller sets another status.
   */
  private CertificationLabels.AwardStatus status = CertificationLabels.AwardStatus.NO_CERTIFICATE;
  private Timestamp certifiedDate = null;
  private Timestamp expiryDate = null;
  
  /**
   * Constructor
   * @param mentorLearningId
   * @param assignment
   * @param startDate
   * @param endDate
   */
  public TranscriptEntry( final String mentorLearningId, final MailMessage assignment, 
      final Timestamp startDate, final Timestamp endDate ) {
    
    // Only the assignment reference is kept, so the assignment setters below also change the
    // caller's object.
    this.learningId = mentorLearningId;
    this.assignment = assignment;
    
    this.startDate = startDate;
    this.endDate = endDate;
  }


  public final String getNote() {
    return note;
  }

  public final void setNote(final String message) {
    this.note = message;
  }
  
  public final CertificationLabels.AwardStatus getStatus() {
    return status;
  }

  public final void setStatus(final CertificationLabels.AwardStatus status) {
    this.status = status;
  }

  public final Timestamp getCertifiedDate() {
    return certifiedDate;
  }

  public final void setCertifiedDate(final Timestamp certifyDate) {
    this.certifiedDate = certifyDate;
  }

  public final Timestamp getExpiryDate() {
    return expiryDate;
  }

  public final void setExpiryDate(final Timestamp expiryDate) {
    this.expiryDate = expiryDate;
  }

  public final String getLearningId() {
    return this.learningId;
  }

  public final MailMessage getAssignment() {
    return this.assignment;
  }

  public final Timestamp getStartDate() {
    return this.startDate;
  }

  public final Timestamp getEndDate() {
    return this.endDate;
  }


  /**
   * Sets the level code of the assignment.
   *
   * @param level Level code.
   */
  public void setAssignmentCode(String level)
  {
    // Stores the level code as the assignment's sender, and throws NullPointerException if the
    // entry was built with a null assignment.
    assignment.setSender(level);
  }
  
  
  /**
   * Sets the level title of the assignment.
   *
   * @param title Level title name.
   */
  public void setAssignmentTitle(String title)
  {
    // Stores the title as the assignment's template, which any other holder of that assignment
    // also sees.
    assignment.setTemplate(title);
  }
}
