/*
 * Supplies a new TranscriptStore bound to the stored context manager each time call runs, through
 * the UncheckedCallable interface.
 */
package com.lorlator.core;

import com.lorlator.appl.transcript.TranscriptStore;
import com.lorlator.util.callable.UncheckedCallable;

class TranscriptFactory
  implements UncheckedCallable<TranscriptStore>
{
  final ContextManager core;

  TranscriptFactory(ContextManager core)
  {
    this.core = core;
  }

  @Override
  public final TranscriptStore call() {
    return new TranscriptStore(this.core);
  }
}
