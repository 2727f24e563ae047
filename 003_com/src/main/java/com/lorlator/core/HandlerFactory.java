/*
 * Deferred builder that creates a new Catalog from the context manager and the connection captured
 * at construction, once per call.
 */
package com.lorlator.core;

import com.lorlator.appl.matching.Catalog;
import com.lorlator.util.callable.UncheckedCallable;

import java.sql.Connection;

class HandlerFactory
  implements UncheckedCallable<Catalog>
{
  final Connection connection;
  final ContextManager core;

  HandlerFactory(ContextManager core, Connection connection)
  {
    this.core = core;this.connection = connection;
  }

  @Override
  public final Catalog call() { return new Catalog(this.core, this.connection); }

}
