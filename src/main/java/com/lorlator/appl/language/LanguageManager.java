/*
 * Writes and reads single job profile bundles in job_profile_bundles, one row per profile code and
 * language. create adds a row, update writes one with REPLACE, and load reads one profile's rows
 * into a ContentItem2 that can be edited and passed back to update.
 */
package com.lorlator.appl.language;

import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.ContentItem2;
import com.lorlator.database.QueryExecutor;
import com.lorlator.db.QueryParam;

import java.sql.Connection;

/**
 * Creates, loads and updates the language bundle of a job profile page (job_profile_bundles): its
 * name and description in one language.
 */
public class LanguageManager {

	private final Connection connection;

	public LanguageManager(Connection connection, ContentContext contentContext, PermittedObjectPool objectPool,
			ContextManager appContext, AppConfig appConfig) {
		this.connection = connection;
	}

	public void create(ContentItem2 bundle, String username) throws LocalizedException {
		QueryExecutor.update("LanguageManager.create", connection,
				"INSERT INTO job_profile_bundles (profile_code, language_id, title, description) VALUES (?, ?, ?, ?)",
				QueryParam.of(bundle.getObjectId()), QueryParam.of(bundle.getLanguage()),
				QueryParam.of(bundle.getName()), QueryParam.of(bundle.getDescription()));
	}

	/** The object's bundle (its first language where it has several), or a new empty one. */
	public ContentItem2 load(String objectId) throws LocalizedException {
		// Rows are sorted by language_id, so the bundle kept is the one with the lowest language
		// id; with rows in "de" and "en", the "de" one.
		ContentItem2 bundle = QueryExecutor.queryOne("LanguageManager.load", connection,
				"SELECT language_id, title, description FROM job_profile_bundles WHERE profile_code = ? ORDER BY language_id",
				rs -> {
					ContentItem2 item = new ContentItem2(null, objectId, rs.getString(1), true);
					item.setName(rs.getString(2));
					item.setDescription(rs.getString(3));
					return item;
				}, QueryParam.of(objectId));
		// Where no row matches, a bundle holding the id and a null language is returned instead of
		// null, so callers need not test for it.
		return bundle != null ? bundle : new ContentItem2(null, objectId, null, true);
	}

	public void update(ContentItem2 bundle) throws LocalizedException {
		// REPLACE INTO inserts the row, or replaces an existing one that shares a unique key, so
		// unlike create it works whether or not the bundle already exists.
		QueryExecutor.update("LanguageManager.update", connection,
				"REPLACE INTO job_profile_bundles (profile_code, language_id, title, description) VALUES (?, ?, ?, ?)",
				QueryParam.of(bundle.getObjectId()), QueryParam.of(bundle.getLanguage()),
				QueryParam.of(bundle.getName()), QueryParam.of(bundle.getDescription()));
	}
}
