package com.lorlator.dataload;

import com.lorlator.cache2.CacheSettings;

/**
 * The record handler a loader definition creates unless it names its own.
 */
public class DefaultRecord implements Record {
  private final CacheSettings settings;
  private final CacheContext context;

  /**
   * Keeps the settings and the context as given; neither is checked for null.
   */
  public DefaultRecord(CacheSettings settings, CacheContext context) {
    this.settings = settings;
    this.context = context;
  }
}
