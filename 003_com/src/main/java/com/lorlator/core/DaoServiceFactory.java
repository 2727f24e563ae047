/*
 * Deferred builder that, each time it is called, wraps the stored connection in a new Scope and
 * returns a fresh DaoService bound to the context manager.
 */
package com.lorlator.core;

import com.lorlator.dao.scope.Scope;
import com.lorlator.util.callable.UncheckedCallable;

import java.sql.Connection;

class DaoServiceFactory
  implements UncheckedCallable<DaoService>
{
  final Connection connection;
  final ContextManager core;

  DaoServiceFactory(ContextManager core, Connection connection)
  {
    this.core = core;this.connection = connection;
  }

  @Override
  public final DaoService call() { return new DaoService(new Scope(this.connection), this.core); }
}
