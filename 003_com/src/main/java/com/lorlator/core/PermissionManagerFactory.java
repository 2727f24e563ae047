/*
 * Deferred builder for PermissionManager. Each call builds a new manager, which initializes its
 * per-type caches against the stored connection during construction.
 */
package com.lorlator.core;

import com.lorlator.util.callable.UncheckedCallable;

import java.sql.Connection;

class PermissionManagerFactory
  implements UncheckedCallable<PermissionManager>
{
  final Connection connection;
  final ContextManager core;

  PermissionManagerFactory(ContextManager core, Connection connection)
  {
    this.core = core;
    this.connection = connection;
  }

  @Override
  public final PermissionManager call()
  {
    return new PermissionManager(this.core, this.connection);
  }
}
