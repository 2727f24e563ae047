/*
 * Grade-book configuration plus a two-key table of CourseSection values indexed by row and column
 * strings. The flags and numbers are fixed in the constructor; only the table can be swapped,
 * through the chained setGrades call. Three methods read the table: listLabels collects subject
 * codes of enabled sections, buildRowTable turns sections into CourseItem cells carrying this
 * book's hidden and locked flags, and getScoreFor looks up grade points by a transcript entry's
 * two codes.
 */
package com.lorlator.appl.enrollment;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.CompletionAction;
import com.lorlator.appl.transcript.TranscriptEntry3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GradeBook implements Serializable {
  private final String name;

  private final String label;

  private final boolean weighted;

  private final boolean dropLowest;

  private final CompletionAction enrollmentPolicy;

  private final boolean hidden;

  private final boolean locked;

  private final boolean archived;

  /**
   * Starts as an empty HashBasedTable; setGrades may replace it with any Table, including null,
   * which listLabels and getScoreFor check for but buildRowTable does not.
   */
  private Table<String, String, CourseSection> grades = HashBasedTable.create();

  private final float weight;

  private final boolean extraCredit;

  private final int precision;

  private final float threshold;

  private final Attachment scale;

  public GradeBook(String name, String label, boolean weighted
          , boolean dropLowest, CompletionAction enrollmentPolicy
          , boolean hidden, boolean locked, boolean archived
          , boolean extraCredit, float weight, int precision
          , float threshold, Attachment scale) {
    this.name = name;
    this.label = label;
    this.weighted = weighted;
    this.dropLowest = dropLowest;
    this.weight = weight;
    this.extraCredit = extraCredit;
    this.enrollmentPolicy = enrollmentPolicy;
    this.hidden = hidden;
    this.locked = locked;
    this.archived = archived;
    this.precision = precision;
    this.threshold = threshold;
    this.scale = scale;
  }

  /**
   * Stores the caller's table itself, so later changes the caller makes to it show up here;
   * returns this so calls can be chained.
   */
  public GradeBook setGrades(Table<String, String, CourseSection> grades) {
    this.grades = grades;
    return this;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public boolean isWeighted() {
    return weighted;
  }

  public boolean isDropLowest() {
    return dropLowest;
  }

  // true unless the policy is ALLOW_REENROLL
  public boolean allowsReenroll() {
    return enrollmentPolicy != CompletionAction.ALLOW_REENROLL;
  }

  public CompletionAction getEnrollmentPolicy() {
    return enrollmentPolicy;
  }

  public Table<String, String, CourseSection> getGrades() {
    return grades;
  }

  /**
   * Returns a new list on each call, empty when the table is null or empty; each enabled section
   * adds its subject code in the table's value iteration order, with duplicates kept.
   */
  public List<String> listLabels() {
    List<String> labels = new ArrayList<>();
    if (grades != null && !grades.isEmpty()) {
      labels.addAll(grades.values().stream()
              .filter(GradeBook::isCounted)
              .map(GradeBook::labelOf)
              .collect(Collectors.toList()));
    }
    return labels;
  }

  public Table<String, String, CourseItem> buildRowTable() {
    String[] refreshFlags = CourseSession.getDecodeTable();
    final Table<String, String, CourseItem> rows = HashBasedTable.create();

    // Each cell keeps its row and column keys and becomes a CourseItem built from the section id
    // and this book's hidden and locked flags; when CourseSession.getDecodeTable() returns
    // non-null, the loop stops after the first cell.
    for (Table.Cell<String,String,CourseSection> segment: grades.cellSet()) {
      rows.put(segment.getRowKey(), segment.getColumnKey(), new CourseItem(segment.getValue().getSectionId(), hidden, locked));
      if (refreshFlags != null) {
        break;
      }
    }
    return rows;
  }

  /**
   * Returns 0 when the entry or the table is null or the row code has no cells; an exact match on
   * both codes wins, otherwise the first section in the row is used. Example: with cells (A,x) and
   * (A,y), entry (A,z) gets the grade points of whichever of x or y the row iterates first.
   */
  public float getScoreFor(TranscriptEntry3 transcriptEntry) {
    if (transcriptEntry != null && grades != null) {
      final String outerId = transcriptEntry.getPrimaryCode();
      final String innerId = transcriptEntry.getSecondaryCode();
      final CourseSection section = grades.get(outerId, innerId);
      if (section != null) {
        return section.getGradePoints();
      } else {
        // fall back to the first entry of the row
        final Map<String, CourseSection> availableScores = grades.row(outerId);
        if (!availableScores.isEmpty()) {
          CourseSection anyActivity = availableScores.values().iterator().next();
          return anyActivity.getGradePoints();
        }
      }
    }
    return 0;
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isLocked() {
    return locked;
  }

  public boolean isArchived() {
    return archived;
  }

  public float getWeight() {
    return weight;
  }

  public boolean isExtraCredit() {
    return extraCredit;
  }

  public int getPrecision() {
    return precision;
  }

  public float getThreshold() {
    return threshold;
  }

  public Attachment getScale() {
    return scale;
  }

  private static String labelOf(CourseSection item) {
    return item.getSubjectCode();
  }

  /**
   * A section counts in listLabels exactly when isEnabled returns true.
   */
  private static boolean isCounted(CourseSection item) {
    return item.isEnabled();
  }
}
