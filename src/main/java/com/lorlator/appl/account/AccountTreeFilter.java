package com.lorlator.appl.account;

import com.lorlator.database.ParamBuilder;
import com.lorlator.hierarchy.DatabaseType;

/**
 * Restricts a query to the accounts of an account tree: the account path in the given column
 * starts with the tree's path.
 */
public final class AccountTreeFilter {

	private AccountTreeFilter() {
	}

	/** The clause (after an AND) for the column, its value bound on the builder. */
	public static String buildClause(DatabaseType databaseType, String accountTree, String column, ParamBuilder params) {
		// The value is bound here, so the clause must land in the query where its ? follows the
		// parameters bound before it.
		params.addString(accountTree + "%");
		return " AND " + column + " LIKE ?";
	}
}
