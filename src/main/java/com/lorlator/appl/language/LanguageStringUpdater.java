/*
 * Removes every language bundle of the given job profiles from job_profile_bundles in one DELETE,
 * whatever their languages.
 */
package com.lorlator.appl.language;

import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.Placeholders;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;

import java.sql.Connection;
import java.util.Arrays;

/**
 * Brings the language strings of job profile pages (job_profile_bundles) in line when the pages
 * are deleted: their bundles go with them.
 */
public class LanguageStringUpdater {

	private final Connection connection;

	public LanguageStringUpdater(Connection connection, ContentContext contentContext, PermittedObjectPool objectPool,
			ContextManager appContext, AppConfig appConfig) {
		this.connection = connection;
	}

	public void apply(String[] objectIds) throws LocalizedException {
		// An empty array returns without sending a statement.
		if (objectIds.length == 0) {
			return;
		}
		// The IN clause is sized to the number of ids, and the ids are bound as strings through a
		// list view of the array.
		QueryExecutor.update("LanguageStringUpdater.apply", connection,
				"DELETE FROM job_profile_bundles WHERE " + Placeholders.inClause("profile_code", objectIds.length),
				ParamBuilder.ofStrings(Arrays.asList(objectIds)));
	}
}
