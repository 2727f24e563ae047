package com.lorlator.core;

import java.sql.Connection;

/**
 * What copying or publishing course content works in: the database connection its rows are
 * written through (some callers name it PublishContext).
 */
public class CopyContext {

	/**
	 * Public and final: the connection is fixed for the life of the context.
	 */
	public final Connection connection;

	public CopyContext(Connection connection) {
		this.connection = connection;
	}

	/** The context of a change made in a request, its course records read through the cache given. */
	public CopyContext(Connection connection, RequestContext request, com.lorlator.appl.cache.EnrollmentCache cache) {
		// Chains to the one-argument constructor so the connection is set first; visible keeps its
		// default of true.
		this(connection);
		this.request = request;
		this.cache = cache;
	}

	/** The request the copy is made in; null where none is given. */
	public RequestContext request;

	/** The cache the course records are read through; null where none is given. */
	public com.lorlator.appl.cache.EnrollmentCache cache;

	/** Whether the copied items are made visible. */
	public boolean visible = true;
}
