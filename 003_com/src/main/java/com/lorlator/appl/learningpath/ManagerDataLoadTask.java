/*
 * Callable that loads data for a single user through LoaderUtil at the given timestamp and returns
 * the first result as a job profile group.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.manager.JobProfileGroup;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.loader.LoaderUtil;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.callable.UncheckedCallable;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Loads the job profile group for a user
 */
final class ManagerDataLoadTask implements UncheckedCallable<JobProfileGroup> {

	final ContextManager context;
	final Connection connection;
	final ContextSettings options;
	final User user; 
	final Timestamp date;
	
	ManagerDataLoadTask(
			final ContextManager context,
			final Connection connection,
			final ContextSettings options,
			final User user, 
			final Timestamp date) {
		this.context= context;
		this.connection= connection;
		this.options= options;
		this.user= user;
		this.date= date;
	}
	
	@Override
	public final JobProfileGroup call() {
		// The loader takes a list, so the user is wrapped in a one-element list. An empty result
		// makes get(0) throw, and a first element of another type fails the cast.
		return (JobProfileGroup) new LoaderUtil(context, connection, options, true).load(ImmutableList.of(user), date).get(0);
	}

}
