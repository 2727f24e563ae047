/*
 * Produces a new TranscriptWriteQueue bound to the context manager every time call runs; nothing
 * is cached between calls.
 */
package com.lorlator.core;

import com.lorlator.core.index.transcript.TranscriptWriteQueue;
import com.lorlator.util.callable.UncheckedCallable;

class IndexFactory
  implements UncheckedCallable<TranscriptWriteQueue>
{
  IndexFactory(ContextManager core)
  {
    this.core = core;
  }

  final ContextManager core;

  @Override
  public final TranscriptWriteQueue call()
  {
    return new TranscriptWriteQueue(this.core);
  }
}
