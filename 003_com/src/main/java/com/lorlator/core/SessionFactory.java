/*
 * Builds a RoleManager on each call from the stored connection plus the role access and role set
 * read from the context manager at call time.
 */
package com.lorlator.core;

import com.lorlator.util.callable.UncheckedCallable;

import java.sql.Connection;

class SessionFactory
  implements UncheckedCallable<RoleManager>
{
  final Connection connection;
  final ContextManager core;

  SessionFactory(ContextManager core, Connection connection)
  {
    this.core = core;this.connection = connection;
  }

  @Override
  public final RoleManager call() { return new RoleManager(this.core, this.connection, this.core.getRoleAccess(), this.core.getSettings().getRoleSet()); }
}
