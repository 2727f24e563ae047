/*
 * Script listener bound to one ScriptJob that writes warnings and errors to the default logger;
 * each error also calls ScriptJob.nextCount for that job.
 */
package com.lorlator.custom.jdbc.script;

import com.lorlator.cache2.ScriptError;
import com.lorlator.cache2.ScriptListener;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import java.util.List;

class ReportListener
  implements ScriptListener
{
  final ScriptJob job;

  ReportListener(final ScriptJob job)
  {
    this.job = job;
  }

  @Override
  public final void onWarning(final List<String> warnings, final String phase)
  {
    // Only the phase text is logged; the warnings list itself is not written.
    BaseLogger.getDefaultLogger().log(LogLevel.WARNING, phase);
  }

  @Override
  public final void onComplete(final List<String> warnings)
  {
  }

  @Override
  public final void onError(final ScriptError cause)
  {
    // The message comes from the wrapped cause inside ScriptError.
    BaseLogger.getDefaultLogger().log(LogLevel.ERROR,
        cause.cause.getMessage());
    ScriptJob.nextCount(job);
  }
}
