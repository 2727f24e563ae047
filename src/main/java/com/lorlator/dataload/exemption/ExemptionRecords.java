package com.lorlator.dataload.exemption;

import com.lorlator.dataload.Loader;

/**
 * The loader of auto exemption policy data.
 */
public class ExemptionRecords implements Loader {
  /**
   * Holds no state, so each instance behaves the same.
   */
  public ExemptionRecords() {
  }
}
