/*
 * Scheduled task that returns at once when equivalency is disabled; otherwise it borrows a pooled
 * connection and rebuilds EQUIVALENCY_RULE_TARGET targets with the flag false.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

import java.sql.Connection;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.permission.PermissionTargetDao;
import com.lorlator.objects.ObjectType;

public class EquivalencyRuleTask implements Task {
  @Override
  public void execute(TaskContext context, TaskProperty property) {
    ContextManager contextManager = context.getContextManager();
    if (!contextManager.getSettings().isEquivalencyEnabled())
      return; 
    Connection connection = contextManager.getConnectionPool().acquire(this);
    try {
      (new PermissionTargetDao(connection))
        .rebuildTargets(ObjectType.EQUIVALENCY_RULE_TARGET, false);
    } finally {
      // Released in finally, so the pooled connection goes back even when the rebuild throws.
      contextManager.getConnectionPool().release(connection);
    } 
  }
}
