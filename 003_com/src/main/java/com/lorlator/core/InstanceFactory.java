/*
 * Hands out InstanceBuilder objects through InstanceBuilder.create with the stored context
 * manager, one request per call, behind the UncheckedCallable interface.
 */
package com.lorlator.core;

import com.lorlator.appl.instance.builder.InstanceBuilder;
import com.lorlator.util.callable.UncheckedCallable;

class InstanceFactory
  implements UncheckedCallable<InstanceBuilder>
{
  final ContextManager core;

  InstanceFactory(ContextManager core)
  {
    this.core = core;
  }

  @Override
  public final InstanceBuilder call() { return InstanceBuilder.create(this.core); }
}
