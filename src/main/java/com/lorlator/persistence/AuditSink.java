package com.lorlator.persistence;

import java.sql.Connection;

/**
 * Where the changes made through the data access handlers are recorded.
 */
public interface AuditSink {

	/**
	 * Records one change: the handler that made it, the kind of record, the operation, the data
	 * written and its category (null where the change has none).
	 */
	void record(Connection con, String handlerName, ActionType type, ActionCode operation, String data,
			String category);
}
