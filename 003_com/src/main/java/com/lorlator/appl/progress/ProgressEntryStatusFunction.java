package com.lorlator.appl.progress;

import com.google.common.base.Function;

/** 
 * A function that retrives the status of a ProgressEntry instance.
 */
final class ProgressEntryStatusFunction implements Function<ProgressEntry, Outcome> {

  /**
   * Returns the status of a progress entry.
   * @param entry a progress entry
   * @return the entry's status
   */
  public Outcome apply(final ProgressEntry entry) {
    return entry.getStatus();
  }  
}
