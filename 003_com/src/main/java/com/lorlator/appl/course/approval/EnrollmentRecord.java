package com.lorlator.appl.course.approval;

import com.lorlator.appl.LearningItem;
import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.language.LearningReference;
import com.lorlator.appl.user.User;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The enrollment record view.
 */
public class EnrollmentRecord extends LearningObjectData
    implements ESignature2, LearningReference, Serializable {
  private static final long serialVersionUID = 5457642126844390785L;

  private String title;
  private User instructor;
  private String memo;
  private Timestamp dueDate;

  private Timestamp lastUpdatedDate;
  private String updaterLegalName;
  private String updateMeaning;
  private String lastUpdatedByUid;


  private LearningItem catalogEntry;
  private Timestamp enrolledDate;
  private String status;
  private String sourceCode;
  private RequestStatus state = RequestStatus.PENDING;
  private String location;
  private User approver;

  /**
   * The default constructor for deserialization.
   */
  EnrollmentRecord() {
  }

  /**
   * Constructor.
   *
   * @param title The title.
   * @param id Passed to the superclass.
   * @param label Passed to the superclass.
   * @param moduleType Passed to the superclass.
   */
  public EnrollmentRecord(
      final String title,
      final String id,
      final String label,
      final String moduleType) {
    super(id, label, moduleType);

    this.title = title;
  }

  /**
   * Gets the title.
   *
   * @return The title.
   */
  @Override
  public String getTitle() {
    return this.title;
  }

  /**
   * Sets the title.
   *
   * @param title The title to set.
   */
  public void setTitle2(final String title) {
    this.title = title;
  }

  /**
   * Gets the instructor.
   *
   * @return The instructor.
   */
  public User getInstructor() {
    return this.instructor;
  }

  /**
   * Sets the instructor.
   *
   * @param instructor The instructor to set.
   */
  public void setInstructor(final User instructor) {
    this.instructor = instructor;
  }

  /**
   * Gets the catalog entry.
   *
   * @return The catalogEntry.
   */
  public LearningItem getCatalogEntry() {
    return this.catalogEntry;
  }

  /**
   * Sets the catalog entry.
   *
   * @param catalogEntry The catalogEntry to set.
   */
  public void setCatalogEntry(final LearningItem catalogEntry) {
    this.catalogEntry = catalogEntry;
  }

  /**
   * Gets the status.
   *
   * @return The status.
   */
  public String getStatus() {
    return this.status;
  }

  /**
   * Sets the status.
   *
   * @param status The status to set.
   */
  public void setStatus(final String status) {
    this.status = status;
  }

  /**
   * Gets the enrollment date.
   *
   * @return The enrollment date.
   */
  public Timestamp getEnrolledDate() {
    return this.enrolledDate;
  }

  /**
   * Sets the enrollment date.
   *
   * @param enrolledDate The enrollment date to set.
   */
  public void setEnrolledDate(final Timestamp enrolledDate) {
    this.enrolledDate = enrolledDate;
  }

  /**
   * Gets the sourceCode.
   *
   * @return The source code.
   */
  public String getSourceCode() {
    return this.sourceCode;
  }

  /**
   * Sets the sourceCode.
   *
   * @param sourceCode The sourceCode to set.
   */
  public void setSourceCode(final String sourceCode) {
    this.sourceCode = sourceCode;
  }

  /**
   * Gets the state of enrollment.
   *
   * @return The state.
   */
  public RequestStatus getState() {
    return this.state;
  }

  /**
   * Sets the state.
   *
   * @param state The state to set.
   */
  public void setState(final RequestStatus state) {
    this.state = state;
  }

  /**
   * Gets the location.
   *
   * @return the location
   */
  public String getLocation() {
    return this.location;
  }

  /**
   * Sets the location.
   *
   * @param location The location
   */
  public void setLocation(final String location) {
    this.location = location;
  }

  /**
   * Gets the approver.
   *
   * @return The approver.
   */
  public User getApprover() {
    return this.approver;
  }

  /**
   * Sets the approver.
   *
   * @param approver The user.
   */
  public void setApprover(final User approver) {
    this.approver = approver;
  }

  /**
   * Gets the memo.
   *
   * @return The memo.
   */
  public String getMemo() {
    return this.memo;
  }

  /**
   * Sets the memo.
   *
   * @param memo The memo.
   */
  public void setMemo(final String memo) {
    this.memo = memo;
  }

  /**
   * Gets the due date.
   *
   * @return the date.
   */
  public Timestamp getDueDate() {
    return this.dueDate;
  }

  /**
   * Sets the due date.
   *
   * @param dueDate The date.
   */
  public void setDueDate(final Timestamp dueDate) {
    this.dueDate = dueDate;
  }

  /**
   * Gets the last updated date.
   *
   * @return the date.
   */
  @Override
  public Timestamp getLastUpdatedDate() {
    return this.lastUpdatedDate;
  }

  /**
   * Sets the last updated date.
   *
   * @param date The date.
   */
  @Override
  public void setLastUpdatedDate(final Timestamp date) {
    this.lastUpdatedDate = date;
  }

  /**
   * Gets the updater name.
   *
   * @return the legal name.
   */
  @Override
  public String getUpdaterLegalName() {
    return this.updaterLegalName;
  }

  /**
   * Sets the updater name.
   *
   * @param name The name.
   */
  @Override
  public void setUpdaterLegalName(final String name) {
    this.updaterLegalName = name;
  }

  /**
   * Gets the update meaning.
   *
   * @return The meaning.
   */
  @Override
  public String getUpdateMeaning() {
    return this.updateMeaning;
  }

  /**
   * Sets the update meaning.
   *
   * @param meaning The meaning.
   */
  @Override
  public void setUpdateMeaning(final String meaning) {
    this.updateMeaning = meaning;
  }

  /**
   * Gets the last updated by UID.
   *
   * @return The UID.
   */
  @Override
  public String getLastUpdatedByUid() {
    return this.lastUpdatedByUid;
  }

  /**
   * Sets the update by UID.
   *
   * @param uid The UID.
   */
  @Override
  public void setLastUpdatedByUid(final String uid) {
    this.lastUpdatedByUid = uid;
  }

  /**
   * Not supported for enrollment records.
   */
  @Override
  public String getDescription() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }
}
