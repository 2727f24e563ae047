/*
 * Maps each CategoryType ordinal to a small index: API to 1, BACKGROUND_TASK to 2, and every other
 * constant stays 0.
 */
package com.lorlator.tx.statistics;

class ApiTypeOrdinals {

   static final int[] ordinalMap = new int[CategoryType.values().length];
   static {
      // If a constant is absent at runtime, its slot keeps 0.
      try {
         ordinalMap[CategoryType.API.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         // ignore
      }
      try {
         ordinalMap[CategoryType.BACKGROUND_TASK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         // ignore as well
      }
   }
}
