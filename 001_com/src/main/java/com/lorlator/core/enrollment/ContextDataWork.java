/*
 * Adapts ContextDataTask.process to the ConnectionWork callback: the caller supplies the
 * connection, and the context manager and logger captured at construction are passed along
 * unchanged.
 */
package com.lorlator.core.enrollment;

import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.ConnectionWork;
import com.lorlator.util.logging.AbstractLogger;

import java.sql.Connection;

class ContextDataWork implements ConnectionWork<Void> {
  final ContextManager contextManager;
  final AbstractLogger data;
  final ContextDataTask owner;

  ContextDataWork(ContextDataTask owner, ContextManager contextManager, AbstractLogger data) {
    this.owner = owner;
    this.contextManager = contextManager;
    this.data = data;
  }

  @Override
  public Void perform(Connection connection) throws Exception {
    ContextDataTask.process(contextManager, connection, data);
    // Void work has no result, so null is the only value to return.
    return null;
  }
}
