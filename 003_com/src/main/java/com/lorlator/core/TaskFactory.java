/*
 * Creates a new MessageBus for the stored context manager on every call, with no caching between
 * calls.
 */
package com.lorlator.core;

import com.lorlator.messaging.MessageBus;
import com.lorlator.util.callable.UncheckedCallable;

class TaskFactory
  implements UncheckedCallable<MessageBus>
{
  final ContextManager core;

  TaskFactory(ContextManager core)
  {
    this.core = core;
  }

  @Override
  public final MessageBus call() {
    return new MessageBus(this.core);
  }
}
