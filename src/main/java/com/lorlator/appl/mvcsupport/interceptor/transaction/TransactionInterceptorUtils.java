package com.lorlator.appl.mvcsupport.interceptor.transaction;

/**
 * Helpers shared by the interceptors around the transactional service calls.
 */
final class TransactionInterceptorUtils {

	private static final String[] NO_FLAGS = new String[0];

	private TransactionInterceptorUtils() {
	}

	/**
	 * The flags the calls of the current request run with; none are set, so the connection of an
	 * enclosing call is given back to it when a nested call ends.
	 */
	static String[] getFlags() {
		// Each caller gets its own array instance.
		return NO_FLAGS.clone();
	}
}
