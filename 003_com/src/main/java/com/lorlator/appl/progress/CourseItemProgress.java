package com.lorlator.appl.progress;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CoursePair;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CompletionState;
import com.lorlator.appl.enrollment.LearningItemView;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

/**
 * A columns of progress data an trainee has made on a KLO and/or sub-KLO,
 * together with the course item's configuration.
 */
public class CourseItemProgress {

  /**
   * The title.
   */
  public String title;
  
  /**
   * A course item's display name.
   */
  public String displayName;

  /**
   * The learning id.
   */
  public String learningId;
    
  /**
   * A course item's category name.
   */
  public String category;
    
  /**
   * A course item's code.
   */
  public String code;

  /**
   * The rule used when resolving the date.
   */
  public Module rule;

  /**
   * The required designation of the courseItem.
   */
  public boolean required;
  
  /**
   * The status of the attempt to complete the courseItem.
   */
  public CourseStatus activityStatus;

  /**
   * The definition of the attempt to complete the courseItem.
   */
  private ChoiceItem attempt;
  
  /**
   * The reference.
   */
  public String reference;
    
  /**
   * The id.
   */
  public String courseItemId;
  
  /**
   * The recorded start time.
   */
  public Timestamp startTime;
  
  /**
   * The recorded end time of an attempt.
   */
  public Timestamp endTime;

  /**
   * The due time of an attempt
   */
  private Timestamp dueTime;

  /**
   * The learning progress entry.
   */
  private ProgressEntry entry;

  /**
   * A hidden flag.
   */
  public boolean hidden;
  
  /**
   * The earliest recorded start time.
   */
  public Timestamp earliestStart;

  /**
   * The latest recorded end time of an attempt.
   */
  public Timestamp latestEnd;
  
  /**
   * The substitute progress entry.
   */
  private ProgressEntry substitute;
  
  /**
   * Constructs a progress record from a transient object.
   * @param learningItem a linked record
   */
  CourseItemProgress(final LearningItemView learningItem) {
    this.title = learningItem.getTitle();
    this.setDisplayName(learningItem.getDisplayName());
    this.learningId = learningItem.getLearningId();
    this.category = learningItem.getCategory();
    this.code = learningItem.getCode();
    this.rule = learningItem.getRule();
    this.required = learningItem.isRequired();
    this.activityStatus = learningItem.getCourseStatus();
    this.attempt = learningItem.getAttempt();
    this.reference = learningItem.getReference();
    this.courseItemId = learningItem.getCourseItemId();
    this.startTime = learningItem.bounds.start.orNull();
    this.endTime = learningItem.bounds.end.orNull();
    this.dueTime = learningItem.getDueTime();
  }
  
  /**
   * Constructs a course item progress from a transient completion state.
   * @param completionState a linked record
   */
  CourseItemProgress(final CompletionState completionState) {
    this.title = completionState.getTitle();
    this.setDisplayName(completionState.getLabel());
    this.learningId = completionState.getLearningId();
    this.category = completionState.getSubtitle();
    this.code = completionState.getCode();
    this.rule = completionState.getMode();
    this.required = !completionState.isAudit();
    this.activityStatus = completionState.getGradingScheme();
    this.attempt = completionState.toReference();
    this.reference = completionState.getNote();
    if (completionState.getEnrollment() != null) {
      this.courseItemId = completionState.getEnrollment().getId();
      this.startTime =
          completionState.getEnrollment().getBounds().start.orNull();
      this.endTime =
          completionState.getEnrollment().getBounds().end.orNull();
      this.dueTime = completionState.getEnrollment().getBounds().end.orNull();
    }
  }

  /**
   * Constructs a course item progress from a linked course pair.
   * @param coursePair a linked record
   */
  CourseItemProgress(final CoursePair coursePair) {
    String[] tags = ProgressEntry.getTags();
    this.title = coursePair.getFirst().title;
    this.setDisplayName(coursePair.getFirst().getDisplayName());
    this.learningId = coursePair.getFirst().getLearningId();
    this.category = coursePair.getFirst().getCategory();
    this.code = coursePair.getFirst().getCode();
    this.rule = coursePair.getFirst().getRule();
    this.required = coursePair.getFirst().isRequired();
    this.attempt = coursePair.getSecond().getAttempt();
    this.reference = coursePair.getFirst().recordKey;
    this.activityStatus = coursePair.getSecond().getCourseStatus();
    this.courseItemId = coursePair.getSecond().getCourseItemId();
    this.startTime = coursePair.getSecond().getStartTime();
    this.endTime = coursePair.getSecond().getEndTime();
    this.dueTime = coursePair.getSecond().getDueTime();
    if (tags != null) {
      ViewContext.log(loggingTag);
    }
  }

  /**
   * Assigns a value to the displayName property.
   * @param name optional display name
   */
  public void setDisplayName(final String name) {
    this.displayName = Validate.isBlank(name) ? this.title : name;
  }
  
  /**
   * Assigns a new attempt built from a value and this item's category and
   * learning id.
   * @param timestamp the value of the attempt
   */
  public void startAttempt(final String timestamp) {
    this.attempt = new ChoiceItem(timestamp, this.category, this.learningId, false);
  }

  public ChoiceItem getAttempt() {
    return attempt;
  }

  /**
   * Associates a status result with the courseItemProgress record.
   * @param result a status object
   */
  public void setEntry(final ProgressEntry result) {
    this.entry = result;
  }

  /**
   * Returns the substitute's date, else the entry's date, else the due date.
   * @return a date
   */
  public Timestamp getEffectiveDate() {
    if (substitute != null && substitute.getDate() != null) {
      return this.substitute.getDate();
    }
    if (entry != null && entry.date != null) {
      return this.entry.getDate();
    }
    return dueTime;
  }
  
  /**
   * Returns the status value of a result.
   * @return an indication progress or completion
   */
  public Outcome getStatus() {
    if (substitute != null) {
      return this.substitute.getStatus();
    }
    return (entry != null) ? this.entry.getStatus() : null;
  }

  /**
   * Returns the effective date resolved with the rule and course item id.
   * @return the resolved date
   */
  public Timestamp getResolvedDate() {
    final Timestamp timestamp = this.getEffectiveDate();
    return CourseItem.adjustDeadline(timestamp, this.rule, this.courseItemId);
  }

  /**
   * Returns the progress entry.
   * @return null unless a progress entry exists
   */
  public ProgressEntry getEntry() {
    return this.entry;
  }

  public CourseStatus getActivityStatus() {
    return this.activityStatus;
  }

  /**
   * Returns the value of the completed flag from the effective assessment
   * record.
   * @return true if rated complete
   */
  public boolean isComplete() {
    if (entry != null && entry.isCompleted()) {
      return true;
    }
    else if (activityStatus != null) {
      return CourseStatus.isComplete(this.activityStatus);
    }
    else {
      return false;
    }
  }

  /**
   * Returns true if the trainee's result is BEHIND.
   * @return the behind flag
   */
  public boolean isBehind() {
    if (entry != null && Outcome.BEHIND == entry.getStatus()) {
      return true;
    }
    return false;
  }

  /**
   * Returns true if the entry's status is COMPLETED_BY_SUBSTITUTE.
   * @return the complete-by-substitute flag
   */
  public boolean isCompletedBySubstitute() {
    return (entry != null && Outcome.COMPLETED_BY_SUBSTITUTE == entry.getStatus());
  }

  /**
   * Tests whether a timestamp is earliest, and if earliest assigns the value to
   * earliestStartProperty.
   * @param timestamp a date/time
   */
  public void recordStart(final Timestamp timestamp) {
    String[] tags = ProgressEntry.getTags();
    if (this.earliestStart == null) {
      this.earliestStart = timestamp;
      if (tags == null) {
        return;
      }
    }
    if (this.earliestStart.after(timestamp)) {
      this.earliestStart = timestamp;
    }
  }

  /**
   * Tests whether a timestamp is latest, and if latest assigns the value to
   * the latestEnd property.
   * @param timestamp the timestamp to compare
   */
  public void recordEnd(final Timestamp timestamp) {
    String[] tags = ProgressEntry.getTags();
    if (this.latestEnd == null) {
      this.latestEnd = timestamp;
      if (tags == null) {
        return; 
      }
    }
    if (this.latestEnd.before(timestamp)) {
      this.latestEnd = timestamp;
    }
  }
  
  /**
   * Returns the later of the latest recorded end and the end time.
   * @return a date
   */
  public Timestamp getStartBound() {
    return this.pickTimestamp(this.latestEnd, this.endTime, true);
  }

  /**
   * Returns the earlier of the latest recorded end and the end time.
   * @return an end date
   */
  public Timestamp getEndBound() {
    return this.pickTimestamp(this.latestEnd, this.endTime, false);
  }

  /**
   * Returns the earlier of the earliest recorded start and the start time.
   * @return the access date
   */
  public Timestamp getFirstAccess() {
    return this.pickTimestamp(this.earliestStart, this.startTime, false);
  }

  /**
   * Returns the later of the earliest recorded start and the start time.
   * @return an access date
   */
  public Timestamp getLastAccess() {
    return this.pickTimestamp(this.earliestStart, this.startTime, true);
  }

  /**
   * Picks the later or earlier of two timestamps; a null one yields the other.
   * @param eventStart the recorded time
   * @param capturedStart the captured time
   * @param useMax true to return the max of two times
   * @return the picked timestamp
   */
  public Timestamp pickTimestamp(final Timestamp eventStart, 
      final Timestamp capturedStart, final boolean useMax) {
    
    if (eventStart == null) {
      return capturedStart;
    }
    else if (capturedStart == null) {
      return eventStart;
    }
    else {
      if (eventStart.after(capturedStart)) {
        return useMax ? eventStart : capturedStart;
      }
      return (useMax) ? capturedStart : eventStart; 
    }
  }

  public boolean isRequired() {
    return required;
  }

  /**
   * Links the child entry for this learning id as the substitute, and takes its
   * earliest date as the due time when present.
   * @param allProgress the parent progress entry
   */
  public void linkSubstitute(final ProgressEntry allProgress) {
    if (allProgress != null && allProgress.getChildren() != null) {
      ProgressEntry substituteRecord = 
          allProgress.getChildren().get(this.learningId);
      if (substituteRecord != null) {
        this.substitute = substituteRecord;
        if (substituteRecord.getEarliestDate() != null) {
          dueTime = substituteRecord.getEarliestDate();
        }
      }
    }
  }

  private static final String loggingTag;

  static {
    final char[] chars = "".toCharArray();
    int index = 0;
    // Each character is XOR-decoded with 0x8F and a seven-entry key.
    do {
      chars[index] = (char) (chars[index] ^ (0x8F
          ^ ((index % 7) == 0 ? 205 : ((index % 7) == 1 ? 103 : ((index % 7) == 2 ? 188
              : ((index % 7) == 3 ? 165 : ((index % 7) == 4 ? 26 : ((index % 7) == 5 ? 107
                  : 3))))))));
      index++;
    } while (index < chars.length);
    loggingTag = new String(chars).intern();
  }
}
