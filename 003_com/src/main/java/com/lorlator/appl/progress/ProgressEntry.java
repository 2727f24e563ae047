package com.lorlator.appl.progress;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * A value object recording the completion status and optional date stamp for
 * a KLO.
 */
public class ProgressEntry {
    
  /**
   * A function that returns a progress entry's status.
   */
  public static final Function<ProgressEntry, Outcome> statusFunction = 
      new ProgressEntryStatusFunction();
  
  /**
   * The item id.
   */
  final String id;
  
  /**
   * The outcome.
   */
  final Outcome status;
  
  /**
   * An effective date.
   */
  final Timestamp date;
  
  /**
   * The last date.
   */
  Timestamp lastDate;
  
  /**
   * The due date.
   */
  Timestamp dueDate;
  
  /**
   * The lock date.
   */
  Timestamp lockDate;
  
  /**
   * Attributes of the transcript item.
   */
  Map<String, String> attributes;
  
  /**
   * Secondary attributes.
   */
  Map<String, String> extraAttributes;

  /**
   * Optional child entries.
   */
  Map<String, ProgressEntry> children;
  
  /**
   * The ids of child transcript entries.
   */
  List<String> childIds;
  
  /**
   * A shared string array, checked by progress records.
   */
  private static String[] tags;  
  
  static {
    ProgressEntry.setTags((String[]) null);
  }

  /**
   * Constructs a progress entry with an id, status and effective date.
   * @param id an id
   * @param status a Outcome
   * @param date an effective date
   */
  public ProgressEntry(final String id, final Outcome status, 
      final Timestamp date) {
    this.id = id;
    this.status = status;
    this.date = date;
  }
  
  /**
   * Returns the id of an item on which this status applies.
   * @return an id
   */
  public String getId() {
    return this.id;
  }

  /**
   * Returns the value of the status property.
   * @return the status
   */
  public Outcome getStatus() {
    return this.status;
  }
  
  /**
   * Returns the item's date.
   * @return the date
   */
  public Timestamp getDate() {
    return this.date;
  }
  
  /**
   * Returns the item's attributes.
   * @return the attributes, or null
   */
  public Map<String, String> getAttributes() {
    return this.attributes;
  }
  
  /**
   * Assigns values to the attributes property.
   * @param attributes a map of string pairs
   */
  public void setAttributes(final Map<String, String> attributes) {
    this.attributes = attributes;
  }
  
  /**
   * Returns the item's secondary attributes.
   * @return a map of attribute strings
   */
  public Map<String, String> getExtraAttributes() {
    return this.extraAttributes;
  }

  /**
   * Returns any child items.
   * @return a map of nested progress entries
   */
  public Map<String, ProgressEntry> getChildren() {
    return this.children;
  }
  
  /**
   * Assigns a nested collection of progress entries to children.
   * @param children a map of progress entries
   */
  public void setChildren(final Map<String, ProgressEntry>children) {
    this.children = children;
  }

  /**
   * Assigns the extra attributes property.
   * @param extraAttributes the attributes to assign
   */
  public void setExtraAttributes(final Map<String, String> extraAttributes) {
    this.extraAttributes = extraAttributes;
  }

  /**
   * Convenience method which tests status enum.
   * @return true if status has completed value
   */
  public boolean isCompleted() {
    return (Outcome.COMPLETED == this.status) ||
           (Outcome.COMPLETED_BY_SUBSTITUTE == this.status);
  }

  /**
   * Returns the child ids.
   * @return the ids
   */
  public List<String> getChildIds() {
    return this.childIds;
  }
  
  /**
   * Assigns the child ids.
   * @param ids a list of ids
   */
  public void setChildIds(final List<String> ids) {
    this.childIds = ids;
  }
  
  /**
   * Assigns a value to the last date.
   * @param timestamp the date
   */
  public void setLastDate(final Timestamp timestamp) {
    this.lastDate = timestamp;
  }

  /**
   * Returns the last date.
   * @return a date
   */
  public Timestamp getLastDate() {
    return this.lastDate;
  }
  
  /**
   * Returns the earlier of the last date and the date, ignoring nulls.
   * @return a timestamp
   */
  public Timestamp getEarliestDate() {
    final Ordering<Timestamp> order = Ordering.natural().nullsLast();
    return order.min(this.lastDate, this.date);
  }

  /**
   * Returns the (optional) due date.
   * @return the due date or null
   */
  public Timestamp getDueDate() {
    return this.dueDate;
  }

  /**
   * Assigns the dueDate property.
   * @param dueDate a timestamp
   */
  public void setDueDate(final Timestamp dueDate) {
    this.dueDate = dueDate;
  }

  /**
   * Returns the lockDate property.
   * @return a timestamp
   */
  public Timestamp getLockDate() {
    return lockDate;
  }
  /**
   * Assigns the lockDate property.
   * @param lockDate a timestamp
   */
  public void setLockDate(final Timestamp lockDate) {
    this.lockDate = lockDate;
  }

  /**
   * Assigns the shared string array.
   * @param tags the tags to assign
   */
  public static void setTags(final String[] tags) {
    ProgressEntry.tags = tags;
  }

  /**
   * Returns the shared string array.
   * @return the array, or null
   */
  public static String[] getTags() {
    return tags;
  }
}
