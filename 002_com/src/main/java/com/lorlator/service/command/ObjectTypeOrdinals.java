/*
 * Builds a lookup table that maps each ObjectType constant's ordinal to a fixed small case number
 * from 1 to 14. Constants not listed here keep the default 0. The table is filled once during
 * class initialization and then read through the static ordinals field.
 */
package com.lorlator.service.command;

import com.lorlator.objects.ObjectType;

class ObjectTypeOrdinals {
   /**
    * Indexed by ObjectType.ordinal(); holds 0 for any constant without an assigned number.
    */
   static final int[] ordinals;

   static {
      // The array is sized to the current number of constants, so every ordinal is a valid index.
      int[] values = new int[ObjectType.values().length];

      // If a listed constant is absent from the loaded ObjectType class, the access throws
      // NoSuchFieldError; catching it leaves that slot at 0 instead of failing class
      // initialization.
      try {
         values[ObjectType.LEARNING_OBJECT.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.LO_SESSION.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.CATALOG.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.TEST.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.TEST_POOL.ordinal()] = 5;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.QUESTION.ordinal()] = 6;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.QUESTION_POOL.ordinal()] = 7;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.REPOSITORY_FILE.ordinal()] = 8;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.REPOSITORY_FOLDER.ordinal()] = 9;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.CERTIFICATION.ordinal()] = 10;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.COMPETENCY_CATALOG.ordinal()] = 11;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.JOB_PROFILE_CATALOG.ordinal()] = 12;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.STANDARD_REPORT.ordinal()] = 13;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         values[ObjectType.REPORT_WIZARD.ordinal()] = 14;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      // The field is assigned only after every entry is attempted, so readers never see a partly
      // built table.
      ordinals = values;
   }
}
