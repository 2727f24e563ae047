/*
 * Maps each Frequency2 constant to a fixed case number 1 to 5 by ordinal, filled once at class
 * initialization. Each write is guarded against constants missing at run time.
 */
package com.lorlator.appl.filter;

class FrequencySwitchMap {
   /**
    * Constants not listed keep 0. TRICKLE reads 1 and ONCE_PER_MONTH reads 5.
    */
   static final int[] frequencyOrdinals = new int[Frequency2.values().length];

   static {
      try {
         frequencyOrdinals[Frequency2.TRICKLE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         frequencyOrdinals[Frequency2.INCREMENTAL.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         frequencyOrdinals[Frequency2.ONCE_PER_DAY.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         frequencyOrdinals[Frequency2.ONCE_PER_WEEK.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      try {
         frequencyOrdinals[Frequency2.ONCE_PER_MONTH.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }

   }
}
