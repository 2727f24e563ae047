/*
 * Holds one document's descriptive fields, fixed at construction, plus a tag and a
 * LearningPlanData that callers attach afterwards. Ordering goes through the attached metadata's
 * sort key, so documents should get their metadata before being sorted. When hidden is true, the
 * display getters and getAttribute return null for title, code, label and the three people
 * choices, while dates and flags stay visible. Expiry, archive, revision and last-modified are
 * always reported as null.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.selection.Choice;
import com.lorlator.selection.LearningPlanData;
import java.sql.Timestamp;

public class Document2 implements Comparable<Document2>, Identifiable, Rateable, Timestamped {

  public final String key;
  public final String name;
  public final String type;
  public final String path;
  public final String code;
  public final String label;
  public final String startDate;
  public final String endDate;
  public final String title;
  public final Choice owner;
  public final Choice editor;
  public final Choice reviewer;
  public final String summary;
  public final String keywords;
  public final String remarks;
  public final boolean hidden;

  public final boolean readOnly;

  public String tag;

  /**
   * Not set by the constructor; it stays null until assigned, and that changes how compareTo ranks
   * this document.
   */
  public LearningPlanData metadata;

  /**
   * The start and end dates come last in the parameter list, after readOnly, unlike the field
   * order, so positional callers must pass them there.
   */
  public Document2(
      String key,
      String name,
      String type,
      String path,
      String code,
      String label,
      String title,
      Choice owner,
      Choice editor,
      Choice reviewer,
      String summary,
      String keywords,
      String remarks,
      boolean hidden,
      boolean readOnly,
      String startDate,
      String endDate) {

    this.key = key;
    this.name = name;
    this.type = type;
    this.path = path;
    this.code = code;
    this.label = label;
    this.title = title;
    this.owner = owner;
    this.editor = editor;
    this.reviewer = reviewer;
    this.summary = summary;
    this.keywords = keywords;
    this.remarks = remarks;
    this.hidden = hidden;
    this.readOnly = readOnly;
    this.startDate = startDate;
    this.endDate = endDate;
  }

  @Override
  public int compareTo(Document2 document) {
    // This side is checked first, so a document without metadata returns -1 against any other:
    // with a lacking metadata and b having it, a sorts first, and two documents both lacking
    // metadata each report -1.
    if (metadata == null) return -1;
    if (document.metadata == null) return 1;
    // Both sides have metadata here, so the order is that of their sort keys' own compareTo.
    return metadata.getSortKey().compareTo(document.metadata.getSortKey());
  }

  public String getPath() {
    return path;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getCode() {
    return code;
  }

  @Override
  public String getLabel() {
    return label;
  }

  public String getSummary() {
    return summary;
  }

  public String getKeywords() {
    return keywords;
  }

  public String getRemarks() {
    return remarks;
  }

  @Override
  public String getExpiry() {
    return null;
  }

  @Override
  public String getArchive() {
    return null;
  }

  @Override
  public String getRevision() {
    return null;
  }

  @Override
  public boolean isHidden() {
    return hidden;
  }

  @Override
  public String getStartDate() {
    return startDate;
  }

  @Override
  public String getEndDate() {
    return endDate;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * Code, label and title are masked to null when hidden, while hidden, readOnly and both dates
   * come back unmasked, the two flags boxed as Boolean.
   */
  Object getAttribute(RatingField field) {
    switch (field) {
      case CODE:
        return hidden ? null : code;
      case LABEL:
        return hidden ? null : label;
      case TITLE:
        return hidden ? null : title;
      case HIDDEN:
        return hidden;
      case READ_ONLY:
        return readOnly;
      case START_DATE:
        return startDate;
      case END_DATE:
        return endDate;
    }
    // Reached for any RatingField constant the switch does not list.
    return null;
  }

  @Override
  public String getDisplayTitle() {
    return hidden ? null : title;
  }

  @Override
  public String getDisplayCode() {
    return hidden ? null : code;
  }

  @Override
  public String getDisplayLabel() {
    return hidden ? null : label;
  }

  @Override
  public Choice getDisplayReviewer() {
    return hidden ? null : reviewer;
  }

  @Override
  public Choice getDisplayOwner() {
    return hidden ? null : owner;
  }

  @Override
  public Choice getDisplayEditor() {
    return hidden ? null : editor;
  }

  @Override
  public Timestamp getLastModified() {
    return null;
  }
}
