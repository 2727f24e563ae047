/*
 * A package-private checked exception with no message or cause, so only its type carries meaning.
 */
package com.lorlator.external.skillsoft.olsa;

final class ReportFailedException extends Exception {
  /** Serial version unique identifier. */
  private static final long serialVersionUID = 5054682460774803585L;

  /**
   * Constructor.
   */
  public ReportFailedException() {
  }
}
