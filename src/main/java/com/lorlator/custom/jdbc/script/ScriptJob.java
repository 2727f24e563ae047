package com.lorlator.custom.jdbc.script;

/**
 * A script run; it keeps the index of the statement the run has reached.
 */
class ScriptJob
{
  private int index;

  static void setIndex(final ScriptJob job, final int index)
  {
    job.index = index;
  }

  static int getIndex(final ScriptJob job)
  {
    return job.index;
  }
}
