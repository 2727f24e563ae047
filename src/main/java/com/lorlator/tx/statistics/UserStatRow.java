package com.lorlator.tx.statistics;

import java.util.Date;

/**
 * One row of the user statistics: a signed-in user's session, its times and hit count.
 */
class UserStatRow {

   final int index;
   final String loginId;
   final String name;
   final String organization;
   /**
    * Start and end are the Date objects passed in, not copies, so changing them later changes the
    * row.
    */
   final Date start;
   final Date end;
   final int count;
   final String sessionId;
   final String labelKey;

   /**
    * Stores the values as given, without checks; a null start makes the time column's comparator
    * throw.
    */
   UserStatRow(int index, String loginId, String name, String organization, Date start, Date end, int count,
         String sessionId, String labelKey) {
      this.index = index;
      this.loginId = loginId;
      this.name = name;
      this.organization = organization;
      this.start = start;
      this.end = end;
      this.count = count;
      this.sessionId = sessionId;
      this.labelKey = labelKey;
   }

   /** The user's formatted name. */
   static String detailOf(UserStatRow row) {
      return row.name;
   }

   /** The name of the user's organization. */
   static String summaryOf(UserStatRow row) {
      return row.organization;
   }

   /** The hits of the session. */
   static int countOf(UserStatRow row) {
      return row.count;
   }

   /** The bundle key of the row's label. */
   static String keyOf(UserStatRow row) {
      return row.labelKey;
   }
}
