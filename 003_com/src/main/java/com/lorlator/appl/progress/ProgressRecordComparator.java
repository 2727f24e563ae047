package com.lorlator.appl.progress;

import java.util.Comparator;

/**
 * Compares two CourseItemProgress instances and returns an integer sign.
 */
final class ProgressRecordComparator implements Comparator<CourseItemProgress> {

  /**
   * The owning rules.
   */
  final ProgressRules owner;
  
  /**
   * Sole constructor.
   * @param owner the owning rules
   */
  ProgressRecordComparator(final ProgressRules owner) {
    this.owner = owner;
  }
  
  /**
   * Delegates the comparison to the owning rules.
   * @param that the first object to be compared.
   * @param other the second object to be compared.
   * @return (-) for this item sorting first, or (+) if the other item sorts 
   * first
   */
  public int compare(final CourseItemProgress that, final CourseItemProgress other) {
    return this.owner.compare(that, other);
  }
}
