/*
 * Task that loads one User by key through User.load, using the context and connection it was built
 * with, and does so only when call runs.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.task.Task2;

import java.sql.Connection;

final class UserLoadCallable implements Task2<User> {
	
	final ContextManager context;
	final Connection connection;
	final String userKey;
	
	UserLoadCallable(ContextManager context, Connection connection, String userKey) {
		this.context=context;
		this.connection=connection;
		this.userKey=userKey;
	}

	@Override
	public final User call() {
		return User.load(context, connection, userKey);
	}

}
