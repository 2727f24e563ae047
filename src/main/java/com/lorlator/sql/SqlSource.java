package com.lorlator.sql;

import com.lorlator.db.QueryParam;

import java.util.List;

/**
 * A SQL select that other SQL can use as a subquery, with its parameters.
 */
public interface SqlSource {

	/**
	 * The select whose first column QueryBuilder.apply matches against.
	 */
	String getSql();

	/**
	 * The values of the select's placeholders, in their order.
	 */
	List<QueryParam> getParams();
}
