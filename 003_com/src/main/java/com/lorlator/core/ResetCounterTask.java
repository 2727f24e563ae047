/*
 * Connection task that resets a counter: perform wraps the given connection in a SchemaInspector
 * and calls resetCounter with -1, the stored counter and the stored timestamp, then returns null.
 */
package com.lorlator.core;

import com.lorlator.core.schema.SchemaInspector;
import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;

class ResetCounterTask implements CheckedConnectionTask<Void> {

	final int counter;
	final long timestamp;
	final BlockSequence target;
	
	ResetCounterTask(BlockSequence target, int counter, long timestamp) {
		this.target = target;
		this.counter = counter;
		this.timestamp = timestamp;
	}
	
	@Override
	public final Void perform(Connection connection) {
		SchemaInspector inspector = new SchemaInspector(connection);
		inspector.resetCounter(-1, counter, timestamp);
		return null;
	}
}
