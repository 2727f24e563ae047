package com.lorlator.core;

/**
 * The state of one connection of the pool: its use, and the two halves of its id.
 */
public final class ConnectionPoolState {

	public final ConnectionInfo info;
	/**
	 * Public final fields: set once, then read directly.
	 */
	public final String prefix;
	public final String suffix;

	public ConnectionPoolState(ConnectionInfo info, String prefix, String suffix) {
		this.info = info;
		this.prefix = prefix;
		this.suffix = suffix;
	}
}
