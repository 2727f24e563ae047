package com.lorlator.X;

/**
 * Thrown when a request can't be processed as asked.
 */
public class ProcessingException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * With no message, getMessage() returns null.
   */
  public ProcessingException() {
  }

  public ProcessingException(String message) {
    super(message);
  }
}
