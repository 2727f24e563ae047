/*
 * Scheduled task that rebuilds permission targets of type EQUIVALENCY_RULE_TARGET on a pooled
 * connection, but only when equivalency is enabled in the context's settings.
 */
package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.permission.PermissionTargetDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

import java.sql.Connection;

public class EquivalencyRuleTask implements Task {
	@Override
	public void execute(TaskContext taskContext, TaskProperty taskProperty) {
		ContextManager ctx = taskContext.getContextManager();
		// With equivalency disabled, no connection is acquired and nothing runs.
		if(!ctx.getSettings().isEquivalencyEnabled()) {
			return;
		}
		final Connection conn = ctx.getConnectionPool().acquire(this);
		try {
			new PermissionTargetDao(conn).rebuildTargets(ObjectType.EQUIVALENCY_RULE_TARGET, false);
		} finally {
			// Releasing in finally returns the connection to the pool even when the rebuild
			// throws.
			ctx.getConnectionPool().release(conn);
		}
	}
}
