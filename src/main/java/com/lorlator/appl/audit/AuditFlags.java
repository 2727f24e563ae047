package com.lorlator.appl.audit;

/**
 * The mode audit entries are recorded in: primary or secondary, shared by the whole application.
 * The application starts in primary mode.
 */
final class AuditFlags
{
  /**
   * It is volatile so that a mode set by one thread is seen by every other thread.
   */
  private static volatile boolean primary = true;

  private AuditFlags()
  {
  }

  static boolean isPrimaryMode()
  {
    return primary;
  }

  static boolean isSecondaryMode()
  {
    return !primary;
  }

  /** Sets primary mode on (true) or secondary mode (false). */
  static void setMode(boolean primaryMode)
  {
    // There is one flag for the whole application; the last call wins.
    primary = primaryMode;
  }
}
