package com.lorlator.dao.content;

import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;

import java.sql.Connection;

/**
 * Builds the part of a query that reads an object's label in a language from its language bundle
 * (job_profile_bundles), the column's own value where the bundle has none.
 */
public class ContentLabelQuery {

	private final Connection connection;

	public ContentLabelQuery(Connection connection) {
		this.connection = connection;
	}

	/** The ORDER BY of the label of the object in the given column, in the language (null: its own). */
	public SqlBuilder labelFor(String column, SystemLanguage language) {
		// The column is put into the SQL text, not bound, so it must be a column of the outer
		// query. A null language binds NULL, which matches no bundle row, so COALESCE falls back
		// to the column.
		return new SqlBuilder(" ORDER BY COALESCE((SELECT b.title FROM job_profile_bundles b WHERE b.profile_code = "
				+ column + " AND b.language_id = ?), " + column + ")")
				.sql("", QueryParam.of(language == null ? null : language.getId()));
	}
}
