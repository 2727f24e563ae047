package com.lorlator.appl.matching;

import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * The matching options of the application: what searches and synchronisations match users
 * against, read through the application's context on the given connection.
 */
public class Catalog {

	private final ContextManager context;
	private final Connection connection;

	/**
	 * Context and connection are kept as given; nothing here opens or closes the connection.
	 */
	public Catalog(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}
}
