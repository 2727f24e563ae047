/*
 * Callable that loads a user by id through User.load, using the context and connection given at
 * construction; nothing is loaded until call runs.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.callable.UncheckedCallable;

import java.sql.Connection;

final class UserLoadTask implements UncheckedCallable<User> {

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
	public final User call() {
		return User.load(context, connection, userId);
	}
	
	
}
