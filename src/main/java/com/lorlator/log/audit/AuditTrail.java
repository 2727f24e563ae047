package com.lorlator.log.audit;

import java.sql.Connection;

/**
 * Records the changes made to an object: its value before and after.
 */
public interface AuditTrail {

	/** Records the change of the object of the id from the old value to the new one. */
	void record(Connection connection, String objectId, String oldValue, String newValue);
}
