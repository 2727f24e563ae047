/*
 * Holds one course enrollment row in two shapes. One is a transcript-style record built through
 * the base class with COMPLETED status. The other is a series record that carries section, score,
 * catalog and request data, with its status decoded from a numeric code. The two static
 * comparators order records by priority and by their timestamp lists, with compareTimestamps doing
 * the list walk for both. copy rebuilds a record through the eleven-argument constructor and then
 * copies the series fields across.
 */
package com.lorlator.core.enrollment;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.core.maintenance.CourseEnrollmentBase;
import com.lorlator.dao.competency.CompetencyEntry;
import com.lorlator.dao.competency.CompetencyInfo;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class CourseRecord extends CourseEnrollmentBase {
  /**
   * Orders by the timestamps list alone and ignores highPriority.
   */
  public static final Comparator<CourseRecord> TIMESTAMP_COMPARATOR = (cr1, cr2) -> compareByTimestamps(cr1, cr2);
  /**
   * Orders high-priority records first, then by timestamps; priorities 0 and 1 decide at once,
   * while two records both at 1 fall through to the list comparison.
   */
  public static final Comparator<CourseRecord> STATUS_COMPARATOR = (cr1, cr2) -> compareByPriorityAndTimestamps(cr1, cr2);

  public Timestamp inTime;
  public Timestamp endTime;
  public boolean selected;
  public String courseName;
  public List<Timestamp> timestamps = Lists.newArrayList();
  public CompetencyInfo competency;
  public boolean highPriority;
  public List<String> messages = Lists.newArrayList();
  // A record read for a series request (EnrollmentBuilder): the section it was taken in, its status and
  // the status that passes it, page, score, when it was acquired, its catalog entry, comment and request.
  public String sectionId;
  public String sessionId;
  public int statusCode;
  public Module page;
  public Double score;
  public Timestamp acquiredDate;
  public String catalogId;
  public Integer passStatus;
  public String comment;
  public String requestId;
  public List<String> relatedCourseIds = Lists.newArrayList();
  public CompetencyEntry assignment;

  private static int compareByPriorityAndTimestamps(
          CourseRecord cr1,
          CourseRecord cr2) {
    int result = ObjectUtils.compare(cr1.getPriority(), cr2.getPriority());
    // The timestamp comparison runs even when priority already decides, and its result is then
    // discarded.
    int tempResult = CourseRecord.compareTimestamps(cr1.getTimestamps(), cr2.getTimestamps());
    return result != 0 ? result : tempResult;
  }

  private static int compareByTimestamps(CourseRecord cr1, CourseRecord cr2) {
    return CourseRecord.compareTimestamps(cr1.getTimestamps(), cr2.getTimestamps());
  }

  /**
   * Compares element by element; when the common part is equal, the longer list sorts first.
   */
  private static int compareTimestamps(List<Timestamp> tsList1, List<Timestamp> tsList2) {
    int i = 0;
    // Only the shared prefix is compared element by element; ObjectUtils.compare places a null
    // timestamp before any non-null one.
    int len = Math.min(tsList1.size(), tsList2.size());
    while (i < len) {
      int result = ObjectUtils.compare(tsList1.get(i), tsList2.get(i));
      if (result != 0) {
        return result;
      }
      i++;
    }
    // Example: [t1, t2] against [t1] matches on the prefix, then compare(1, 2) is negative, so the
    // two-element list sorts first; equal lengths give 0.
    return ObjectUtils.compare(tsList2.size(), tsList1.size());
  }

  public List<Timestamp> getTimestamps() {
    return timestamps;
  }

  /** High priority records sort before the others. */
  public int getPriority() {
    return highPriority ? 0 : 1;
  }

  public CourseRecord(
      String id,
      String crsId,
      String var,
      String section,
      int duration,
      Module service,
      String partColl,
      Timestamp inTime,
      String campusId,
      Integer priority,
      Timestamp timestamp) {
    // Delegates with a null course name.
    this(id, crsId, var, section, duration, service, partColl, inTime, campusId, priority, timestamp, null);
  }

  public CourseRecord(
      String id,
      String crsId,
      String var,
      String section,
      int duration,
      Module service,
      String partColl,
      Timestamp inTime,
      String campusId,
      Integer priority,
      Timestamp timestamp,
      String courseName) {
    // The status is fixed at COMPLETED for this shape, whatever the other arguments are.
    super(
        id,
        crsId,
        var,
        section,
        duration,
        service,
        partColl,
        campusId,
        priority,
        timestamp,
        CourseStatus.COMPLETED);
    this.inTime = inTime;
    this.courseName = courseName;
  }

  public CourseRecord(String sectionId, String userId, String courseId, String sessionId, int statusCode, Module page, Double score,
      Timestamp acquiredDate, String catalogId, Integer passStatus, String comment, String requestId) {
    // Only userId, page, courseId, acquiredDate and the decoded status reach the base class; the
    // other base arguments are null or 0, and acquiredDate fills the base timestamp slot.
    super(userId, null, null, null, 0, page, courseId, null, null, acquiredDate, CourseStatus.fromCode(statusCode));
    this.sectionId = sectionId;
    this.sessionId = sessionId;
    this.statusCode = statusCode;
    // page is also passed to the base constructor above.
    this.page = page;
    this.score = score;
    this.acquiredDate = acquiredDate;
    this.catalogId = catalogId;
    this.passStatus = passStatus;
    this.comment = comment;
    this.requestId = requestId;
  }

  public void setSelected(boolean isSelected) {
    selected = isSelected;
  }

  public static CourseRecord fromTranscript(
      Enrollment2 enrollment, Integer priority, Timestamp timestamp) {
    // Section, campus id and course name come out null because the transcript entry supplies none
    // of them.
    return new CourseRecord(
        enrollment.getId(),
        enrollment.getCourseId(),
        enrollment.getVar(),
        null,
        enrollment.getDuration(),
        enrollment.getService(),
        enrollment.getPartColl(),
        enrollment.getInTime(),
        null,
        priority,
        timestamp);
  }

  public CourseRecord copy(boolean isSelected) {
    // Base fields are passed positionally into the eleven-argument constructor, so courseName,
    // timestamps, messages, competency, highPriority and assignment keep their defaults in the
    // copy.
    CourseRecord coursedata = new CourseRecord(userId, firstName, lastName, middleName, duration, mode, courseId, inTime, category, credits, timestamp);
    coursedata.setSelected(isSelected);
    coursedata.sectionId = sectionId;
    coursedata.sessionId = sessionId;
    coursedata.statusCode = statusCode;
    coursedata.page = page;
    coursedata.score = score;
    coursedata.acquiredDate = acquiredDate;
    coursedata.catalogId = catalogId;
    coursedata.passStatus = passStatus;
    coursedata.comment = comment;
    coursedata.requestId = requestId;
    // The list is shared, not copied, so an id added through either record shows in both.
    coursedata.relatedCourseIds = relatedCourseIds;
    return coursedata;
  }
}
