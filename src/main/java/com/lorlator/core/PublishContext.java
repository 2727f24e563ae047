package com.lorlator.core;

import java.sql.Connection;

/**
 * What publishing a scheduled report needs: the context of the work (which hands out the codes of
 * new records) and the connection it writes on.
 */
public class PublishContext {

	public final RequestContext context;
	/**
	 * Both fields are kept as given. This class neither opens nor closes the connection.
	 */
	public final Connection connection;

	public PublishContext(RequestContext context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}
}
