package com.lorlator.core;

import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.util.UUID;

/**
 * Who changes content, and where: the acting user, the connection the change is made on, and
 * the application's context.
 */
public interface ContentContext {

	/** The user the change is made by (and recorded for). */
	User getUser();

	Connection getConnection();

	ContextManager getContextManager();

	/** Hands out the codes new records are stored under: a fresh random code a call. */
	default IdGenerator getIdGenerator() {
		// Each code is a new random UUID string of 36 characters; nothing is kept between calls.
		return () -> UUID.randomUUID().toString();
	}
}
