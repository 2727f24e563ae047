package com.lorlator.core;

import com.lorlator.appl.user.User;

import java.sql.Connection;

/**
 * Who changes content, and where: the acting user, the connection the change is made on, and
 * the application's context.
 */
public interface ContentContext {

	/** The user the change is made by (and recorded for). */
	User getUser();

	Connection getConnection();

	ContextManager getContextManager();
}
