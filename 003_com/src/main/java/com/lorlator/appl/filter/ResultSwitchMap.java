/*
 * Maps three EnrollmentStatus constants to case numbers 1 to 3 by ordinal, filled once at class
 * initialization.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.course.EnrollmentStatus;

class ResultSwitchMap {
   /**
    * One slot per EnrollmentStatus constant. Any constant not listed keeps 0.
    */
   static final int[] resultOrdinals = new int[EnrollmentStatus.values().length];

   static {
      try {
         resultOrdinals[EnrollmentStatus.SUCCESSFUL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         resultOrdinals[EnrollmentStatus.WAITLISTED.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         resultOrdinals[EnrollmentStatus.ALREADY_ENROLLED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

   }
}
