package com.lorlator.custom.jdbc.script;

/**
 * A script run; it keeps the index of the statement the run has reached and the count of
 * statements that failed.
 */
class ScriptJob
{
  /**
   * Both start at 0; the index changes only through setIndex, and the count only grows.
   */
  private int index;
  private int count;

  static void setIndex(final ScriptJob job, final int index)
  {
    job.index = index;
  }

  static int getIndex(final ScriptJob job)
  {
    return job.index;
  }

  /** Counts one more failed statement. */
  static void nextCount(final ScriptJob job)
  {
    job.count++;
  }

  static int getCount(final ScriptJob job)
  {
    return job.count;
  }
}
