/*
 * Completed-course entry with a start time, optional comment, selection flag, and timestamps,
 * messages and success flag that callers fill in. Static helpers compare timestamp lists element
 * by element, fromTranscript maps a Transcript onto the constructor, and copyWithSelected makes a
 * fresh record with a chosen selection flag.
 */
package com.lorlator.core.dbtasks;

import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.dao.competency.TrainingRecord2;

public class TranscriptRecord extends TargetEntry {
  /**
   * Compares position by position with ObjectUtils.compare, where a null timestamp sorts before a
   * non-null one, and the first unequal pair decides; [t1, t2] against [t1] ties on t1, then
   * compare(1, 2) is negative.
   */
  private static int compareTimestampLists(List<Timestamp> list1, List<Timestamp> list2) {
    int size1 = list1.size();
    int size2 = list2.size();
    int commonSize = Math.min(size1, size2);
    for (int i = 0; i < commonSize; i++) {
      int compareResult = ObjectUtils.compare(list1.get(i), list2.get(i));
      if (compareResult != 0)
        return compareResult;
    } 
    // On a shared prefix the longer list sorts first.
    return ObjectUtils.compare(size2, size1);
  }
  
  public static final Comparator<TranscriptRecord> TIMESTAMP_ORDER = new TimestampOrderComparator();
  
  public static final Comparator<TranscriptRecord> TIMESTAMP_ORDER_REVERSED = new ReversedTimestampOrderComparator();
  
  public Timestamp startTime;
  
  public Timestamp endTime;
  
  public boolean selected;
  
  public String comment;
  
  public List<Timestamp> timestamps = Lists.newArrayList();
  
  public TrainingRecord2 helper;
  
  public boolean successful;
  
  public List<String> messages = Lists.newArrayList();
  
  public List<Timestamp> getTimestamps() {
    return this.timestamps;
  }
  
  public int getSortRank() {
    // Successful records rank 0 and others 1, so an ascending sort lists successful ones first.
    return this.successful ? 0 : 1;
  }
  
  public TranscriptRecord(String eventCode, String course, String title, String objective, int attemptsPath, Module module, String courseLevel, Timestamp eventDate, String assignmentCode, Integer purchase, Timestamp assignedAt) {
    this(eventCode, course, title, objective, attemptsPath, module, courseLevel, eventDate, assignmentCode, purchase, assignedAt, (String)null);
  }
  
  public TranscriptRecord(String eventCode, String course, String title, String objective, int attemptsPath, Module module, String courseLevel, Timestamp eventDate, String assignmentCode, Integer purchase, Timestamp assignedAt, String comment) {
    // Every record starts as COMPLETED, and the event date becomes startTime while endTime stays
    // null.
    super(eventCode, course, title, objective, attemptsPath, module, courseLevel, assignmentCode, purchase, assignedAt, CourseStatus.COMPLETED);
    this.startTime = eventDate;
    this.comment = comment;
  }
  
  public void setSelected(boolean ob) {
    this.selected = ob;
  }
  
  public static TranscriptRecord fromTranscript(Transcript t, Integer purchase, Timestamp playCode) {
    return new TranscriptRecord(t.getEventCode(), t.getCourse(), t.getTitle(), null, t.getAttempts(), t.getGradingMethod(), t
        .getLocator(), t.getEndDate(), null, purchase, playCode);
  }
  
  static int compareLists(List list1, List list2) {
    // Callers must pass lists holding Timestamps, since the raw lists are treated as such.
    return compareTimestampLists(list1, list2);
  }
  
  public TranscriptRecord copyWithSelected(boolean selected) {
    // Only base fields and startTime go through the constructor, so the copy's comment is null and
    // its endTime, timestamps, helper, successful and messages start at defaults.
    TranscriptRecord copy = new TranscriptRecord(this.eventCode, this.course, this.title, this.objective, this.attemptsPath, this.module, this.courseLevel, this.startTime, this.assignmentCode, this.purchase, this.assignedAt);
    copy.setSelected(selected);
    return copy;
  }
}
