/*
 * Progress callback that copies each reported index into its ScriptJob through the static
 * ScriptJob.setIndex.
 */
package com.lorlator.custom.jdbc.script;

class ProgressListener
  implements com.lorlator.cache2.ProgressCallback
{
  final ScriptJob job;

  ProgressListener(final ScriptJob job)
  {
    this.job = job;
  }

  @Override
  public final void onProgress(final int index)
  {
    ScriptJob.setIndex(job, index);
  }
}
