package com.lorlator.dataload.profile;

import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;

/**
 * The loader of user profile data.
 */
public class Columns implements Loader {
  private final ContextManager context;

  /**
   * Keeps the context manager given; nothing is loaded when it is built.
   */
  public Columns(ContextManager context) {
    this.context = context;
  }
}
