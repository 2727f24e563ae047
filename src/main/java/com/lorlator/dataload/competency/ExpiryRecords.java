package com.lorlator.dataload.competency;

import com.lorlator.dataload.Loader;

/**
 * The loader of competency expiry data.
 */
public class ExpiryRecords implements Loader {
  /**
   * Holds no state, so each instance behaves the same.
   */
  public ExpiryRecords() {
  }
}
