/*
 * Task fetching the training plan descriptors that match a name and options for a user. On call it
 * builds a TranscriptQuery from the context, connection and user, with its flag set to true. It
 * passes that query to TrainingPlanDao.findTrainingPlans together with the same connection.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.transcript.TranscriptQuery;
import com.lorlator.appl.user.User;
import com.lorlator.appl.usersearch.TrainingPlanDescriptor;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.jobprofile.TrainingPlanDao;
import com.lorlator.util.task.Task2;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

final class TrainingPlanLoadCallable implements Task2<List<TrainingPlanDescriptor>> {

	final ContextManager context;
	final Connection connection;
	final User user;
	final String name;
	final Map options;

	/**
	 * Unlike the other loader tasks, this constructor takes the connection first and the context
	 * and user last.
	 */
	TrainingPlanLoadCallable(Connection connection, String name, Map options, ContextManager context,
			User user) {
		this.connection=connection;
		this.name=name;
		this.options=options;
		this.context=context;
		this.user=user;
	}

	@Override
	public final List<TrainingPlanDescriptor> call() {
		return TrainingPlanDao.findTrainingPlans(connection, name, options, new TranscriptQuery(context, connection, user, true));
	}

}
