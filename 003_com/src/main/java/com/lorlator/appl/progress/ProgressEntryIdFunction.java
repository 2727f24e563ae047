package com.lorlator.appl.progress;

import com.google.common.base.Function;

/**
 * Returns the id property of a ProgressEntry.
 */
final class ProgressEntryIdFunction implements Function<ProgressEntry, String> {

  /**
   * Applies the function.
   * @param entry a progress entry
   * @return the entry's id property
   */
  public String apply(final ProgressEntry entry) {
    return entry.getId();
  }
}
