/*
 * Wraps one training history and its importer as a connection callback; perform hands both, with
 * the given connection, to TrainingHistoryImporter.importHistoryFor.
 */
package com.lorlator.trainingsync;

import com.lorlator.graph.ConnectionCallback;
import com.netdimensions._2010._03.traininghistory.TrainingHistory;

import java.sql.Connection;

/**
 * Imports a training history document on a connection, through its importer.
 */
class RegradeParams implements ConnectionCallback<Object> {

	final TrainingHistoryImporter owner;
	final Object history;

	RegradeParams(final TrainingHistoryImporter owner, final Object history) {
		this.owner = owner;
		this.history = history;
	}

	@Override
	public Object perform(final Connection connection) {
		// The cast throws ClassCastException unless history is a TrainingHistory; the result is
		// always null.
		TrainingHistoryImporter.importHistoryFor(owner, connection, (TrainingHistory) history);
		return null;
	}
}
