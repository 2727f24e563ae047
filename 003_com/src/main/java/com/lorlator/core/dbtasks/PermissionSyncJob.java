/*
 * Connection task that passes the connection it is given, together with its stored context manager
 * and logger, to the static PermissionSyncService.runSync and yields null as its Void result.
 */
package com.lorlator.core.dbtasks;

import java.sql.Connection;

import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.util.logging.BaseLogger;

class PermissionSyncJob implements CheckedConnectionTask<Void> {
  final PermissionSyncService service;
  
  final ContextManager contextManager;
  
  final BaseLogger logger;
  
  PermissionSyncJob(PermissionSyncService service, ContextManager contextManager, BaseLogger logger) {
    this.service = service;
    this.contextManager = contextManager;
    this.logger = logger;
  }
  
  @Override
  public Void perform(Connection connection) throws Exception {
    PermissionSyncService.runSync(this.contextManager, connection, this.logger);
    return null;
  }
}
