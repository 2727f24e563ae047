/*
 * Rebuilds equivalency rule targets as a scheduled task, but only when the setting allows it.
 */
package com.lorlator.core.enrollment;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.permission.PermissionTargetDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

import java.sql.Connection;

/**
 * Processes equivalency rule targets when the feature is enabled in the settings.
 */
public class EquivalencyRuleTask implements Task {

  @Override
  public void execute(TaskContext taskContext, TaskProperty parameters) {
    ContextManager contextManager = taskContext.getContextManager();
    // Returns before touching the pool when the setting is disabled, so in that case no connection
    // is acquired or released.
    if (!contextManager.getSettings().isEquivalencyRuleEnabled()) {
      return;
    }
    Connection c = contextManager.getConnectionPool().acquire(this);
    try {
      new PermissionTargetDao(c).rebuildTargets(
          ObjectType.EQUIVALENCY_RULE_TARGET, false);
    } finally {
      contextManager.getConnectionPool().release(c);
    }

  }

}
