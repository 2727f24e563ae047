/*
 * Callable that searches training plans by a search key and a filter map over the given
 * connection, passing ItemDao a transcript resolver built for this user and context. The search
 * runs only when call is invoked, and the result list comes straight from ItemDao.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.filter2.LocalizedItem;
import com.lorlator.appl.transcript.TranscriptResolver;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.ItemDao;
import com.lorlator.util.callable.UncheckedCallable;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

final class TrainingPlanLoadTask implements UncheckedCallable<List<LocalizedItem>> {

	final Connection connection;
	final String searchKey;
	final Map filters;
	final ContextManager context;
	final User user; 
	
	TrainingPlanLoadTask(
			final Connection connection,
			final String searchKey,
			final Map filters,
			final ContextManager context,
			final User user) {
		this.connection= connection;
		this.searchKey= searchKey;
		this.filters= filters;
		this.context= context;
		this.user= user;
	}
	
	@Override
	public final List<LocalizedItem> call() {
		return ItemDao.findTrainingPlans(connection, searchKey, filters, new TranscriptResolver(context, connection, user, true));
	}


	
}
