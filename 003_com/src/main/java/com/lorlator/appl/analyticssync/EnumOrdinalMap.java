/*
 * Maps each ReportFlags ordinal to the case number used by createCriteria's switch; constants not
 * listed keep the default 0.
 */
package com.lorlator.appl.analyticssync;

class EnumOrdinalMap {
   static final int[] ordinals = new int[ReportFlags.values().length];

   static {
      // Each assignment catches NoSuchFieldError, so a constant missing from the loaded enum
      // leaves its slot at 0.
      try {
         EnumOrdinalMap.ordinals[ReportFlags.ANY.ordinal()] = 1;
      }
      catch (NoSuchFieldError noSuchFieldError) {
      }
      try {
         EnumOrdinalMap.ordinals[ReportFlags.EFFECTIVE.ordinal()] = 2;
      }
      catch (NoSuchFieldError noSuchFieldError) {
      }
      try {
         EnumOrdinalMap.ordinals[ReportFlags.PROGRAM_DEFINITION.ordinal()] = 3;
      }
      catch (NoSuchFieldError noSuchFieldError) {
      }
   }
}
