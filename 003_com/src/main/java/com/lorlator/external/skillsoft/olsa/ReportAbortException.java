/*
 * A checked exception with no message or cause, so only its type tells a catching caller what
 * happened.
 */
package com.lorlator.external.skillsoft.olsa;

public final class ReportAbortException extends Exception {
  /** Serial version unique identifier. */
  private static final long serialVersionUID = -3192926599742979356L;
  /**
   * Constructor.
   */
  public ReportAbortException() {
  }
  
}
