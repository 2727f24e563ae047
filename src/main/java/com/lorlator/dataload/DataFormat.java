package com.lorlator.dataload;

/**
 * The format of the data a load request reads.
 */
public enum DataFormat {
  PLAIN_TEXT
}
