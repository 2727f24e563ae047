package com.lorlator.newreports;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * The permissions a report runs under: the pools of the objects each user may see, read on the
 * report's connection.
 */
public class ReportPermissions {

	private final ContextManager contextManager;
	private final Connection connection;

	public ReportPermissions(ContextManager contextManager, Connection connection) {
		this.contextManager = contextManager;
		this.connection = connection;
	}

	/** The objects the user may see; the pool holds the user's grants in every organization, orgId names the report's. */
	public PermittedObjectPool getPool(String userId, String orgId) {
		return contextManager.createPermittedObjectPool(userId, connection);
	}
}
