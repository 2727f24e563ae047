package com.lorlator.dao.content;

import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.graph.SqlQuery;

import java.sql.Connection;

/**
 * Clauses that restrict queries of localized content.
 */
public class ContentQueries {

	private final Connection connection;

	public ContentQueries(Connection connection) {
		this.connection = connection;
	}

	/** The clause that keeps the rows whose given language column holds the language's code. */
	public SqlQuery languageClause(String column, SystemLanguage language) {
		// The column is put into the SQL text and the code is bound. The language must not be
		// null.
		return new SqlQuery(" AND " + column + " = ?", com.lorlator.graph.SqlParameter.of(language.getId()));
	}
}
