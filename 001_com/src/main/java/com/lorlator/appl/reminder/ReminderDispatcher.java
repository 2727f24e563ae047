package com.lorlator.appl.reminder;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeValue;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.competency.record.CompetencyRecord;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reminder-specific recipient selection and pending notification collection.
 */
class ReminderDispatcher implements ReviewHelper {
  final Connection connection;
  final Map pending;
  final SaveAction services;

  /**
   * The pending map is held by reference, so reminders collected here land in the caller's map.
   */
  ReminderDispatcher(SaveAction services, Connection connection, Map pending) {
    this.services = services;
    this.connection = connection;
    this.pending = pending;
  }

  @Override
  public boolean findRecipients(ProgressCache progress, UserAssignment assignment, boolean inherit, boolean direct,
      List<String> groups, Map<Integer, String> titles,
      Map<String, Map<String, DynamicAttributeValue>> attributes, List<CompetencyRecord> competencies,
      List<String> roles, String label, boolean strict) {
    // The assignment's own titles and label replace the ones passed in.
    return progress.matchesRecipient(
        assignment, inherit, direct, groups, assignment.getTitles(), attributes, competencies, roles,
        (String) assignment.getLabel().orNull(), strict);
  }

  @Override
  public void notifyUsers(ProgressCache progress, Set<String> userIds) {
    // Skip the enrollment lookup when there is nobody to notify.
    if (userIds.isEmpty()) return;
    String courseCd = progress.getCourse().getCourseId();
    EnrollmentDao dao = new EnrollmentDao(connection, services.environment.getCatalog());
    Map enrollmentDates = dao.findDates(userIds, courseCd);
    for (String userId : userIds) {
      // Users with no entry in the lookup get a null map, which isDue treats as due.
      Map userDates = (Map) enrollmentDates.get(userId);
      if (isDue(progress, userId, userDates)) {
        recordPending(pending, progress, userId);
      }
    }
  }

  /**
   * A user without any enrollment dates is always due; otherwise the reminder
   * is due once the configured number of days has passed since the course date.
   */
  private boolean isDue(ProgressCache progress, String id,
      Map<String, Timestamp> enrollmentDates) {
    String courseCd = progress.getCourse().getCourseId();
    // Checked before the reminder setting, so a user without dates is due even when reminders are
    // disabled.
    if (enrollmentDates == null) return true;
    boolean enabled = services.environment.getCatalog()
      .findCourse(connection, progress.getCourse().getCourseId())
      .getReminderSetting().isEnabled();
    Timestamp dueDate = (Timestamp)enrollmentDates.get(courseCd);
    // A zero timestamp counts as no date, and a non-positive day count never makes a reminder due.
    if (enabled && (dueDate != null) && !dueDate.equals(new Timestamp(0))
        && progress.getReminderDays() > 0)
      return EKPDate
          .dayDiff(Clock.toDate(dueDate), Clock.toDate(Clock.now())) >= progress.getReminderDays();
    return false;
  }

  private void recordPending(Map<String, ReminderRecord> pending, ProgressCache cache,
      String userId) {
    // One ReminderRecord per user collects every due course, so a user gets one entry however many
    // courses match.
    ReminderRecord reminder = (ReminderRecord) pending.get(userId);
    if (reminder == null) {
      reminder = new ReminderRecord(userId);
      pending.put(userId, reminder);
    }
    reminder.addItem(cache.getCourse().getCourseId(), cache.getCourse()
        .getTitle());
  }
}
