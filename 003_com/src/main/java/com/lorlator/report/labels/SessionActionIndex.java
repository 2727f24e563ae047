/*
 * Maps SessionAction constants, by ordinal, to the fixed numbers 1 to 7, while constants not
 * listed keep 0. Each assignment sits in its own try, so a constant missing from the SessionAction
 * class seen at run time leaves its slot at 0 instead of stopping class initialization.
 */
package com.lorlator.report.labels;

class SessionActionIndex
{
  static final int[] ordinalMap = new int[SessionAction.values().length];
  
  static
  {
    try
    {
      ordinalMap[SessionAction.ADD_DEFAULT_SESSION.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      ordinalMap[SessionAction.ADD_LEARNING_OBJECT.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      ordinalMap[SessionAction.UPDATE_LEARNING_OBJECT.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      ordinalMap[SessionAction.DELETE_LEARNING_OBJECT.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      ordinalMap[SessionAction.UPDATE_DEFAULT_SESSION.ordinal()] = 5;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      ordinalMap[SessionAction.ADD_SESSION.ordinal()] = 6;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      ordinalMap[SessionAction.ADD_SUBSESSION.ordinal()] = 7;
    }
    catch (NoSuchFieldError ignored) {}
  }
}
