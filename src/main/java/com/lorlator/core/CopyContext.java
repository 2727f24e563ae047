package com.lorlator.core;

import java.sql.Connection;

/**
 * What copying or publishing course content works in: the database connection its rows are
 * written through (some callers name it PublishContext).
 */
public class CopyContext {

	public final Connection connection;

	public CopyContext(Connection connection) {
		this.connection = connection;
	}

	/** Whether the copied items are made visible. */
	public boolean visible = true;
}
