/*
 * Builds a fixed lookup table from each AssignmentType constant to a small case number, filled
 * once when the class initializes. The static block writes the numbers 1 to 46, one per listed
 * constant, into slots indexed by ordinal, so a caller turns a constant into its case number with
 * attributeOrdinals[type.ordinal()]. Each write sits in its own try block. A constant missing from
 * the AssignmentType loaded at run time then skips only its own slot and does not fail class
 * initialization.
 */
package com.lorlator.appl.filter;

class AttributeSwitchMap {
   /**
    * Sized to the number of AssignmentType constants, so every ordinal is a valid index. Any
    * constant not listed below keeps the default 0, which matches none of the assigned numbers 1
    * to 46.
    */
   static final int[] attributeOrdinals = new int[AssignmentType.values().length];

   static {
      // NoSuchFieldError is what the JVM raises when a referenced enum constant does not exist in
      // the loaded class. Catching it per entry leaves every other mapping in place.
      try {
         // The case numbers follow the order of this block, not the enum's own ordinals, so
         // TIMESTAMP reads as 1 whatever its position in AssignmentType.
         attributeOrdinals[AssignmentType.TIMESTAMP.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.OFFLINE_ENROLLMENT_ALLOWED.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.IGNORE_SCHEDULE_CONFLICT.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.VALID_INTERVAL.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.DATE.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ORG.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.LOGICAL_DOMAIN.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.USER_GROUP.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.JOB_PROFILE.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }

      try {
         // The eight numbered attributes take consecutive numbers, ATTRIBUTE_1 as 10 through
         // ATTRIBUTE_8 as 17.
         attributeOrdinals[AssignmentType.ATTRIBUTE_1.ordinal()] = 10;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ATTRIBUTE_2.ordinal()] = 11;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ATTRIBUTE_3.ordinal()] = 12;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ATTRIBUTE_4.ordinal()] = 13;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ATTRIBUTE_5.ordinal()] = 14;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ATTRIBUTE_6.ordinal()] = 15;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ATTRIBUTE_7.ordinal()] = 16;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ATTRIBUTE_8.ordinal()] = 17;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.JOB_TITLE.ordinal()] = 18;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.LANGUAGE.ordinal()] = 19;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.LOCATION.ordinal()] = 20;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_MANAGER.ordinal()] = 21;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.MANAGER.ordinal()] = 22;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.COST_CENTER_NAME.ordinal()] = 23;
      } catch (NoSuchFieldError e) {
      }

      try {
         // Callers depend on these exact numbers. For example, swapping this entry with the one
         // above would make a COST_CENTER lookup return 23 instead of 24.
         attributeOrdinals[AssignmentType.COST_CENTER.ordinal()] = 24;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.EMPLOYEE_NO.ordinal()] = 25;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.DEPARTMENT_ID.ordinal()] = 26;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.DEPARTMENT_NAME.ordinal()] = 27;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.COMPETENCY.ordinal()] = 28;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ROLE.ordinal()] = 29;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.DIRECT_APPRAISER.ordinal()] = 30;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.USER_ATTRIBUTE_EXTENSION.ordinal()] = 31;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.ORGANIZATION_ATTRIBUTE.ordinal()] = 32;
      } catch (NoSuchFieldError e) {
      }

      try {
         // ALL is numbered like any other constant, 33, and has no special slot in this table.
         attributeOrdinals[AssignmentType.ALL.ordinal()] = 33;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_TAX_LOCATION.ordinal()] = 34;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_LOCATION.ordinal()] = 35;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_CONSULTANT.ordinal()] = 36;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_FULL_OR_PART.ordinal()] = 37;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_REG_OR_TEMP.ordinal()] = 38;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_LANGUAGE.ordinal()] = 39;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_ESTATUS.ordinal()] = 40;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.HR_RETURN_DATE.ordinal()] = 41;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.COMPLETED_COURSE.ordinal()] = 42;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.COMPLETED_COURSE_PLUS_ENROLLED_FLAG.ordinal()] = 43;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.COMPLETED_COURSE_DELAY.ordinal()] = 44;
      } catch (NoSuchFieldError e) {
      }

      try {
         attributeOrdinals[AssignmentType.EXCLUDE_USER.ordinal()] = 45;
      } catch (NoSuchFieldError e) {
      }

      try {
         // 46 is the highest number written, so a value read from the table lies between 0 and 46.
         attributeOrdinals[AssignmentType.FAILED_COURSE.ordinal()] = 46;
      } catch (NoSuchFieldError e) {
      }

   }
}
