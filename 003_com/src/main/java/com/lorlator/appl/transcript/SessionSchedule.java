/*
 * Read-only view of a scheduled session, plus a comparator that ranks sessions. The comparator
 * puts active sessions first, then sessions needing session selection, then those starting after
 * now, then those ending after now. Ties are finally broken by start time, end time and deadline,
 * each ascending with nulls first.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;
import java.util.Comparator;

public interface SessionSchedule {
   boolean isActive();

   CourseStatus getStatus();

   Timestamp getStartTime();

   Timestamp getEndTime();

   Timestamp getDeadline();

   static Comparator<SessionSchedule> comparator() {
      // Reversing a boolean key puts true before false, because Boolean orders false lower.
      // Example: two active sessions, one starting tomorrow and one that started yesterday; the
      // one starting tomorrow sorts first.
      return Comparator.comparing(SessionSchedule::isActive, Comparator.reverseOrder())
    		  .thenComparing(SessionSchedule::needsSelectSession, Comparator.reverseOrder())
    		  .thenComparing(SessionSchedule::startsAfterNow, Comparator.reverseOrder())
    		  .thenComparing(SessionSchedule::endsAfterNow, Comparator.reverseOrder())
    		  .thenComparing(SessionSchedule::getStartTime, Comparator.nullsFirst(Comparator.naturalOrder()))
    		  .thenComparing(SessionSchedule::getEndTime, Comparator.nullsFirst(Comparator.naturalOrder()))
    		  .thenComparing(SessionSchedule::getDeadline, Comparator.nullsFirst(Comparator.naturalOrder()));
   }

   static boolean needsSelectSession(SessionSchedule schedule) {
      return schedule.getStatus() == CourseStatus.SELECT_SESSION_NEEDED;
   }

   /**
    * A null start time counts as not after now, and the current time is read again on every call.
    */
   static boolean startsAfterNow(SessionSchedule schedule) {
      Timestamp startTime = schedule.getStartTime();
      return startTime != null && startTime.after(EKPDate.now());
   }

   /**
    * A null end time counts as not after now.
    */
   static boolean endsAfterNow(SessionSchedule schedule) {
      Timestamp endTime = schedule.getEndTime();
      return endTime != null && endTime.after(EKPDate.now());
   }
}
