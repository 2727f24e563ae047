package com.lorlator.config.session;

/**
 * The user a piece of work runs for, by user id: the one set for the calling thread, or none (the system itself,
 * as for a call from an outside service).
 */
public final class UserContext {

	/**
	 * Plain ThreadLocal: a thread started from this one does not see its context.
	 */
	private static final ThreadLocal<UserContext> CURRENT = new ThreadLocal<UserContext>();

	private final String userId;

	public UserContext(String userId) {
		this.userId = userId;
	}

	/** The context of the calling thread; the system's (no user) where none is set. */
	public static UserContext current() {
		UserContext context = CURRENT.get();
		// The no-user context is made afresh and not stored, so the thread stays unset.
		return context != null ? context : new UserContext(null);
	}

	public String getUserId() {
		return userId;
	}
}
