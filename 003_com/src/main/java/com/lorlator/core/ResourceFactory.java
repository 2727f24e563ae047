/*
 * Creates a new ExchangeClient bound to the stored context manager each time call runs; no
 * instance is reused.
 */
package com.lorlator.core;

import com.lorlator.appl.exchange.ExchangeClient;
import com.lorlator.util.callable.UncheckedCallable;

class ResourceFactory
  implements UncheckedCallable<ExchangeClient>
{
  final ContextManager core;

  ResourceFactory(ContextManager core)
  {
    this.core = core;
  }

  @Override
  public final ExchangeClient call() {
    return new ExchangeClient(this.core);
  }
}
