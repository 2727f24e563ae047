/*
 * Runs a training history import as a connection callback: perform passes the connection it gets,
 * with the loader and history held from construction, to TrainingHistoryLoader.importHistory.
 */
package com.lorlator.q.trainingfilter;

import com.lorlator.graph.ConnectionCallback;
import com.netdimensions._2010._03.traininghistory.TrainingHistory;

import java.sql.Connection;

/**
 * Loads a training history document on a connection, through its loader.
 */
class LoadTask implements ConnectionCallback<Object> {

	final TrainingHistoryLoader owner;
	final Object history;

	LoadTask(final TrainingHistoryLoader owner, final Object history) {
		this.owner = owner;
		this.history = history;
	}

	@Override
	public Object perform(final Connection connection) {
		// The history is held as Object and only cast here, so a value that is not a
		// TrainingHistory fails with ClassCastException at this point.
		TrainingHistoryLoader.importHistory(owner, connection, (TrainingHistory) history);
		return null;
	}
}
