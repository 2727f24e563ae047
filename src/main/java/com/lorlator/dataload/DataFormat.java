package com.lorlator.dataload;

/**
 * The format of the data a load request reads.
 */
public enum DataFormat {
  /**
   * Plain text output, as against XML or no output at all.
   */
  PLAIN_TEXT,
  /** XML, its values escaped for it. */
  XML,
  /** No output: the request is run for its load alone. */
  NULL
}
