package com.lorlator.appl.progress;

import com.google.common.base.Predicate;

/** 
 * A predicate that tests whether a supplied ProgressEntry has null values
 * supplied in its attributes property.
 */
final class HasNullValuePredicate implements Predicate<ProgressEntry> {

  /**
   * Tests the provided ProgressEntry for null values.
   * @param entry an entry to inspect
   * @return true if entry has null values
   */
  public boolean apply(final ProgressEntry entry) {
    return (entry.getAttributes() != null) && entry.getAttributes().containsValue(null); 
  }
}
