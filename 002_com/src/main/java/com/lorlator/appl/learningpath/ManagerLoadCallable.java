/*
 * Task loading manager data for a single user as of a given timestamp. It wraps the user in a
 * one-element list and runs a ManagerDataLoader built from the context, connection and session
 * settings, with its flag set to true. It returns the first result, cast to ManagerData.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.manager.ManagerData;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.manager.ManagerDataLoader;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.task.Task2;

import java.sql.Connection;
import java.sql.Timestamp;

final class ManagerLoadCallable implements Task2<ManagerData> {
	
	final ContextManager context;
	final Connection connection;
	final User user;
	final Timestamp timestamp;
	final ContextSettings sessionContext;

	ManagerLoadCallable(ContextManager context, Connection connection, ContextSettings sessionContext, User user, Timestamp timestamp) {
		this.context=context;
		this.connection=connection;
		this.sessionContext=sessionContext;
		this.user=user;
		this.timestamp=timestamp;
	}

	@Override
	public final ManagerData call() {
		// get(0) expects the loader to return at least one entry for the one user passed in.
		return (ManagerData) new ManagerDataLoader(context, connection, sessionContext, true).load(ImmutableList.of(user), timestamp).get(0);
	}

}
