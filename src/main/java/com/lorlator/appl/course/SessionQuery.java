package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LearningObject;

import java.sql.Connection;

/**
 * What a lookup of a module's sessions works with: the site, the user they are listed for (if any),
 * the connection, the language bundle of the module shown, the seat cache, and whether only the
 * sessions open for enrollment are listed.
 */
public class SessionQuery {

	private final ContextManager context;
	private final Optional<User> user;
	private final Connection connection;
	private final LearningObject bundle;
	private final SlotAllocator seats;
	private final boolean openOnly;

	/**
	 * Every argument is kept as given and none is checked, so a null only fails where a caller of
	 * its getter uses it.
	 */
	public SessionQuery(final ContextManager context, final Optional<User> user, final Connection connection,
			final LearningObject bundle, final SlotAllocator seats, final boolean openOnly) {
		this.context = context;
		this.user = user;
		this.connection = connection;
		this.bundle = bundle;
		this.seats = seats;
		this.openOnly = openOnly;
	}

	public ContextManager getContext() {
		return context;
	}

	/**
	 * Absent when the sessions are listed for no user in particular; callers check isPresent
	 * before get.
	 */
	public Optional<User> getUser() {
		return user;
	}

	public Connection getConnection() {
		return connection;
	}

	public LearningObject getBundle() {
		return bundle;
	}

	public SlotAllocator getSeats() {
		return seats;
	}

	public boolean isOpenOnly() {
		return openOnly;
	}
}
