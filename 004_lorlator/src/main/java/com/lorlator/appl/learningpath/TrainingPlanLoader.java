/*
 * Callable task that returns the training plans found for one key through TrainingPlanDao, using
 * the connection supplied at construction and not closing it.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.jobs.LocalizedText;
import com.lorlator.dao.competency.TrainingPlanDao;
import com.lorlator.util.task.CallableTask;

import java.sql.Connection;
import java.util.List;

final class TrainingPlanLoader implements CallableTask<List<LocalizedText>> {
	final Connection connection;
	final String     key;

	TrainingPlanLoader( final Connection conn, final String key ) {
		connection = conn;
		this.key = key;
	}

	@Override
	public final List<LocalizedText> call() {
		return TrainingPlanDao.findTrainingPlans( connection, key );
	}
}
