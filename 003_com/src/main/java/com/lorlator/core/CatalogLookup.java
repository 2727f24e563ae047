/*
 * Resolves a catalog id to its enrollment policy by delegating to the user records held by the
 * context manager, using the caller's connection.
 */
package com.lorlator.core;

import com.lorlator.appl.catalog.access.CatalogHandle;
import com.lorlator.appl.catalog.access.EnrollmentPolicy;

import java.sql.Connection;

class CatalogLookup
  implements CatalogHandle
{
  final ContextManager core;

  CatalogLookup(ContextManager core)
  {
    this.core = core;
  }

  @Override
  public final EnrollmentPolicy find(Connection connection, String catalogId)
  {
    return this.core.getUserRecords().findPolicy(connection, catalogId);
  }
}
