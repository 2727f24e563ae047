/*
 * Wraps one training history and its importer as a connection task; perform hands both, with the
 * given connection, to TrainingHistoryImporter.importAll.
 */
package com.lorlator.traininghistory;

import com.lorlator.db.CheckedTask;
import com.netdimensions._2010._03.traininghistory.TrainingHistory;

import java.sql.Connection;

/**
 * Imports a training history document on a connection, through its importer.
 */
class HistoryImportTask implements CheckedTask<Object> {

	final TrainingHistoryImporter owner;
	final Object history;

	HistoryImportTask(final TrainingHistoryImporter owner, final Object history) {
		this.owner = owner;
		this.history = history;
	}

	@Override
	public Object perform(final Connection connection) {
		// The cast throws ClassCastException unless history is a TrainingHistory; the result is
		// always null.
		TrainingHistoryImporter.importAll(owner, connection, (TrainingHistory) history);
		return null;
	}
}
