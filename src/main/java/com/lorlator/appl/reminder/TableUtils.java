package com.lorlator.appl.reminder;

/**
 * Where reminders sent are kept.
 */
public interface TableUtils {

  /**
   * Keeps the reminder.
   *
   * @param reminder the reminder sent
   * @param replace whether a reminder kept before for the same user is replaced
   */
  void store(ReminderRecord reminder, boolean replace);
}
