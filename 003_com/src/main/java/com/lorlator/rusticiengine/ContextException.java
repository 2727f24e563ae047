package com.lorlator.rusticiengine;

/**
 * Runtime exception that carries an error context.
 */
public class ContextException extends RuntimeException {
  private static final long serialVersionUID = 21312412354358L;
  
  final ErrorContext context;
  
  /**
   * @param context Error context data
   * @param message Message to display
   */
  public ContextException(ErrorContext context, String message) {
    super(message);
    
    this.context = context;
  }
}
