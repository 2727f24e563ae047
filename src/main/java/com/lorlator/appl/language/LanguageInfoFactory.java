/*
 * Reads the language bundles of many job profiles in one query and groups them by profile code.
 * Each matching row of job_profile_bundles becomes one ContentItem2 carrying the code, language,
 * title and description, so a profile with bundles in three languages yields three entries under
 * its code.
 */
package com.lorlator.appl.language;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.binders.ContentItem2;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;

import java.sql.Connection;
import java.util.Set;

/**
 * Loads the language bundles of job profile pages (job_profile_bundles), by object id.
 */
public class LanguageInfoFactory {

	private final Connection connection;

	public LanguageInfoFactory(Connection connection, ContentContext contentContext, PermittedObjectPool objectPool,
			ContextManager appContext, AppConfig appConfig) {
		this.connection = connection;
	}

	public Multimap<String, ContentItem2> loadBundles(Set<String> objectIds) {
		// ArrayListMultimap keeps every row under its code, so the languages of one profile sit
		// side by side.
		final Multimap<String, ContentItem2> bundles = ArrayListMultimap.create();
		// An empty set returns the empty multimap at once, with no query sent.
		if (objectIds.isEmpty()) {
			return bundles;
		}
		QueryExecutor.query("LanguageInfoFactory.loadBundles", connection,
				"SELECT profile_code, language_id, title, description FROM job_profile_bundles WHERE "
						+ Placeholders.inClause("profile_code", objectIds.size()),
				rs -> {
					ContentItem2 item = new ContentItem2(null, rs.getString(1), rs.getString(2), false);
					item.setName(rs.getString(3));
					item.setDescription(rs.getString(4));
					bundles.put(rs.getString(1), item);
				}, ParamBuilder.ofStrings(objectIds));
		return bundles;
	}
}
