package com.lorlator.dao.scope;

import java.sql.Connection;

/**
 * The data access scope of a unit of work: the connection its data access objects share.
 */
public class Scope {

	/**
	 * Shared by the unit of work's data access objects; nothing in this class closes it.
	 */
	private final Connection connection;

	public Scope(final Connection connection) {
		this.connection = connection;
	}
}
