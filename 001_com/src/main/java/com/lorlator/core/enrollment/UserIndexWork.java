/*
 * Reindexes the given users in the USER index on the connection the caller supplies.
 */
package com.lorlator.core.enrollment;

import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.hierarchy.ConnectionWork;

import java.sql.Connection;
import java.util.List;

class UserIndexWork implements ConnectionWork<Void> {
  final ContextManager contextManager;
  /**
   * A raw List, passed through CollectionConverter.convert before reindexing.
   */
  final List users;
  final UserIndexTask owner;

  UserIndexWork(UserIndexTask owner, ContextManager contextManager, List users) {
    this.owner = owner;
    this.contextManager = contextManager;
    this.users = users;
  }

  @Override
  public Void perform(Connection connection) {
    // The index manager is fetched from the context manager at perform time, and the work produces
    // no result.
    contextManager.getIndexManager().reindex(IndexType.USER, connection,
        CollectionConverter.convert(users), true);
    return null;
  }
}
