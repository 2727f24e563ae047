package com.lorlator.appl.equivalence;

import com.lorlator.appl.allocation.Module;

import java.sql.Timestamp;

/**
 * One row of an equivalence listing: a course item by title and id, its completion time, whether
 * the user holds it, its module, content type and key.
 */
public class Row2 {

  private final String title;
  private final String itemId;
  private final Timestamp timestamp;
  private final boolean present;
  private final Module module;
  private final String contentType;
  private final String key;

  /**
   * All values are kept as given, with no null checks.
   */
  public Row2(String title, String itemId, Timestamp timestamp, boolean present, Module module, String contentType, String key) {
    this.title = title;
    this.itemId = itemId;
    this.timestamp = timestamp;
    this.present = present;
    this.module = module;
    this.contentType = contentType;
    this.key = key;
  }

  public String getTitle() {
    return title;
  }

  public Timestamp getTimestamp() {
    return timestamp;
  }

  public boolean isPresent() {
    return present;
  }

  /** The group of the row, its key: rows of one group stand for the same item. */
  public String getGroup() {
    return key;
  }
}
