/*
 * Progress callback that copies each reported index into its TextReaderLoader through the static
 * TextReaderLoader.setIndex.
 */
package com.lorlator.custom.jdbc.script;

class TemplateProgressListener
  implements com.lorlator.cache2.ProgressCallback
{
  final TextReaderLoader job;

  TemplateProgressListener(final TextReaderLoader job)
  {
    this.job = job;
  }

  @Override
  public final void onProgress(final int index)
  {
    TextReaderLoader.setIndex(job, index);
  }
}
