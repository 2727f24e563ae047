package com.lorlator.cache2;

/**
 * A statement of a script run that failed, with the exception it failed with.
 */
public class ScriptError
{
  /**
   * The exception as thrown; the failed statement's text is not kept here.
   */
  public final Exception cause;

  public ScriptError(final Exception cause)
  {
    this.cause = cause;
  }
}
