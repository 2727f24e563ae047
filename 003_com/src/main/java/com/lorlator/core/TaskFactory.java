package com.lorlator.core;

import com.lorlator.messaging.MessageBus;
import com.lorlator.util.callable.UncheckedCallable;

class TaskFactory
  implements UncheckedCallable<MessageBus>
{
  final Core core;

  TaskFactory(Core core)
  {
    this.core = core;
  }

  @Override
  public final MessageBus call() {
    return new MessageBus(this.core);
  }
}
