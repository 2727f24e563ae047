package com.lorlator.report.labels;

/**
 * What a change to a catalog session did: sessions and subsessions added, the default session
 * added or updated, learning objects added, updated or deleted.
 */
public enum SessionAction
{
  /**
   * ordinal() follows this order, so reordering or inserting constants changes the ordinal of
   * those after.
   */
  ADD_DEFAULT_SESSION,
  ADD_LEARNING_OBJECT,
  UPDATE_LEARNING_OBJECT,
  DELETE_LEARNING_OBJECT,
  UPDATE_DEFAULT_SESSION,
  ADD_SESSION,
  ADD_SUBSESSION
}
