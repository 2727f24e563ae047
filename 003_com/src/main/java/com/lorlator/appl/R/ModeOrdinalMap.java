/*
 * Gives each listed ArticleType constant a case number from 1 to 14, keyed by ordinal and built
 * once at class load.
 */
package com.lorlator.appl.R;

// Maps ArticleType constants to switch case indexes
class ModeOrdinalMap
{
  /**
   * Sized to the number of enum constants at class load; any constant not assigned below keeps 0,
   * which matches no case number.
   */
  static final int[] ordinalMap = new int[ArticleType.values().length];
  
  static
  {
    // Each assignment has its own try, so a constant missing from ArticleType at run time raises
    // NoSuchFieldError, leaves that slot at 0 and lets the remaining assignments still run.
    try
    {
      ordinalMap[ArticleType.USER_GROUP.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.LEARNING_OBJECT.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.CATALOG_VISIBILITY.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.ORGANIZATION.ordinal()] = 4;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.USER.ordinal()] = 5;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.UA1.ordinal()] = 6;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.UA2.ordinal()] = 7;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.UA3.ordinal()] = 8;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.UA4.ordinal()] = 9;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.UA5.ordinal()] = 10;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.UA6.ordinal()] = 11;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.UA7.ordinal()] = 12;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.UA8.ordinal()] = 13;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      ordinalMap[ArticleType.LOGIN.ordinal()] = 14;
    }
    catch (NoSuchFieldError ex) {}
  }
}
