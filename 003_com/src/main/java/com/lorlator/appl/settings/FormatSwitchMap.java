/*
 * Maps each Permission constant's ordinal to a small case number from 1 to 4 for switch
 * statements. Constants not listed stay 0, and each NoSuchFieldError catch lets class loading
 * continue if a constant is absent at runtime.
 */
package com.lorlator.appl.settings;

class FormatSwitchMap {
   static final int[] ordinalMap = new int[Permission.values().length];

   static {
      try {
         ordinalMap[Permission.RO_PRIVILEGE_LEVEL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         ordinalMap[Permission.ACCOUNT_DISPLAY_FORMAT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         ordinalMap[Permission.RO_TITLE_AND_ID_FORMAT.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         ordinalMap[Permission.HIGHEST_ORGANIZATION_LEVEL_VISIBLE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

   }
}
