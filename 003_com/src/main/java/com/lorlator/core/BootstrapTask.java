/*
 * Runs the allocator's startup steps on one connection, in a fixed order: checkForCurrentVersion,
 * then load the sequence ids, then load those sequences by id, then register them, returning null.
 */
package com.lorlator.core;

import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;
import java.util.List;

class BootstrapTask implements CheckedConnectionTask<Void> {
	
	final SequenceAllocator s;
	
	BootstrapTask(SequenceAllocator s) {
		this.s = s;
	}
	
	@Override
	public final Void perform(Connection connection) {
		s.checkForCurrentVersion(connection);
		List sequenceIds = s.loadSequenceIds(connection);
		List sequences = s.loadSequences(connection, sequenceIds);
		s.registerSequences(sequences);
		return null;
	}
	
}
