package com.lorlator.filter;

import com.lorlator.graph.SqlBuilder;

/**
 * A condition that restricts a query: its clause, with the values it binds.
 */
public interface SqlFilter {

	/** The clause of the condition. */
	SqlBuilder getClause();
}
