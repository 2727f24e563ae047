package com.lorlator.appl.learningpath;

import com.lorlator.appl.user.User3;
import com.lorlator.core.ContextManager;
import com.lorlator.util.callable.UncheckedCallable;

import java.sql.Connection;

/**
 * Loads the user with the given id on the given connection.
 */
final class UserLoadTask implements UncheckedCallable<User3> {

	final ContextManager context;
	final Connection connection;
	final String userId;
	
	UserLoadTask(
			final ContextManager context,
			final Connection connection,
			final String userId) {
		this.context= context;
		this.connection= connection;
		this.userId= userId;
	}
	
	@Override
	public final User3 call() {
		return User3.load(context, connection, userId);
	}
	
	
}
