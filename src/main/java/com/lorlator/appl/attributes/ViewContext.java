package com.lorlator.appl.attributes;

import com.lorlator.appl.cache.PoolCache;
import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;

import java.sql.Connection;

/**
 * What a question pool page draws with: the connection, the user's session, the chosen pool a level,
 * the user's details and the pool cache.
 */
public final class ViewContext {

	private final Connection connection;
	private final UserSession userSession;
	/**
	 * The array is handed out as it is, not copied, so a change made through getPools shows in
	 * this context too.
	 */
	private final int[] pools;
	private final User.Details details;
	private final PoolCache poolCache;

	/**
	 * Nothing is checked here; each part is held as given, null included.
	 */
	public ViewContext(final Connection connection, final UserSession userSession, final int[] pools,
			final User.Details details, final PoolCache poolCache) {
		this.connection = connection;
		this.userSession = userSession;
		this.pools = pools;
		this.details = details;
		this.poolCache = poolCache;
	}

	public Connection getConnection() {
		return connection;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public int[] getPools() {
		return pools;
	}

	public User.Details getDetails() {
		return details;
	}

	public PoolCache getPoolCache() {
		return poolCache;
	}
}
