package com.lorlator.core;

import com.lorlator.appl.user.User;

/**
 * Who acts in a request and where its new codes come from: the acting user and session,
 * recorded as the creator or updater of what the request stores, and the generator of the
 * codes of new records.
 */
public interface RequestContext {

	/** The user the request acts for. */
	User getUser();

	/** The signed in user who makes the change. */
	User getCurrentUser();

	/** The session of the signed in user. */
	UserSession getSession();

	IdGenerator getIdGenerator();

	/** The id of the signed in user; null without a session. */
	default String getCurrentId() {
		final UserSession session = getSession();
		return session == null ? null : session.getUserId();
	}

	/** The number of the application instance the request runs on (setting instanceId); 0 where none is set. */
	static int instanceNumber(RequestContext context) {
		// The context argument is not read.
		final String id = com.lorlator.config.app.AppSettings.getInstance().getInstanceId();
		// Spaces are trimmed, so " 3 " gives 3. A blank value gives 0, and a non-numeric one
		// throws NumberFormatException.
		return id == null || id.trim().isEmpty() ? 0 : Integer.parseInt(id.trim());
	}
}
