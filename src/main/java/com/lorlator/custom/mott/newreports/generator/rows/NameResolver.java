package com.lorlator.custom.mott.newreports.generator.rows;

import java.sql.Connection;

/**
 * Finds the report settings (grade scale and title) that hold for a term and the key a report
 * row carries; the report that maps the rows passes its resolver to the row mapper.
 */
public interface NameResolver
{
	/**
	 * Uses the caller's open connection; the term id and the key together pick the settings.
	 */
	ReportSettings resolveSettings(Connection connection, String termId, String key);
}
