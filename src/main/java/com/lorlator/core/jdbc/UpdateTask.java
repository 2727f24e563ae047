package com.lorlator.core.jdbc;

import com.lorlator.core.ContextManager;
import com.lorlator.db.params.QueryRunner;

import java.sql.Connection;

/**
 * Brings the entries of the name records up to date with the records: the entries of a record
 * that no longer exists are removed. Runs inside the transaction of its caller.
 */
class UpdateTask {

	void execute(Connection conn, ContextManager session) {
		// Removes only entries whose record_code matches no name record. Entries of existing
		// records are untouched.
		QueryRunner.update("removeOrphanEntries", conn,
				"DELETE FROM name_record_entries WHERE NOT EXISTS (SELECT 1 FROM name_records r WHERE r.code = name_record_entries.record_code)");
	}
}
