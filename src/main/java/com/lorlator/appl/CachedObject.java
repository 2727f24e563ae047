package com.lorlator.appl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.allocation.Module;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LocalizedItem;

import com.lorlator.dao.content.LearningObjectContentDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A course as the catalog and session caches keep it: its texts in the primary language, its kind
 * (module), its sessions keyed by session id and its language bundles (the first is the primary one).
 */
public class CachedObject implements LanguageBundleHolder<LearningObjectContent> {

	private final String id;
	private String title;
	private String summary;
	private List<String> objectives;
	private List<String> keywords;
	private String language;
	private Integer position;
	private String duration;
	/**
	 * Starts as an empty array, so getFieldDefinitions returns non-null until it is set.
	 */
	private String[] fieldDefinitions = new String[0];
	private Map<String, String> translations;
	private Map<String, String> synonymTranslations;
	private Module mode;
	/**
	 * A LinkedHashMap, so sessions are kept in the order they were put.
	 */
	private final Map<String, CatalogEntry> sessions = new LinkedHashMap<String, CatalogEntry>();
	/**
	 * Index 0 is the primary bundle. A bundle that replaces another takes its place, so the first
	 * one stays first.
	 */
	private final List<LearningObjectContent> languageBundles = new ArrayList<LearningObjectContent>();
	private final Options options = new Options();

	public CachedObject(String id, Module mode) {
		this.id = id;
		this.mode = mode;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<String> getObjectives() {
		return objectives;
	}

	public void setObjectives(List<String> objectives) {
		this.objectives = objectives;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/** The translated titles of the course's sessions, by session id. */
	public Map<String, String> getTranslations() {
		return translations;
	}

	public void setTranslations(Map<String, String> translations) {
		this.translations = translations;
	}

	/** The translated descriptions of the course's sessions, by session id. */
	public Map<String, String> getSynonymTranslations() {
		return synonymTranslations;
	}

	public void setSynonymTranslations(Map<String, String> synonymTranslations) {
		this.synonymTranslations = synonymTranslations;
	}

	/** The names of the course's fields, in order. */
	public String[] getFieldDefinitions() {
		// The array itself, not a copy: writing into it changes the course.
		return fieldDefinitions;
	}

	public void setFieldDefinitions(List<String> fieldDefinitions) {
		// Copies the list into a new array; a null list throws NullPointerException.
		this.fieldDefinitions = fieldDefinitions.toArray(new String[0]);
	}

	/** The catalog items of the course's bundle of the given bundle id. */
	public List<com.lorlator.appl.catalog.CatalogEntry> getCatalogItems(String bundleId) {
		// The course must have a bundle of that id; otherwise the null from getLanguageBundle
		// makes this throw NullPointerException.
		return getLanguageBundle(bundleId).getCatalogItems();
	}

	public Module getMode() {
		return mode;
	}

	public void setMode(Module mode) {
		this.mode = mode;
	}

	/** The course's sessions, keyed by session id. */
	public Map<String, CatalogEntry> getSessions() {
		// The live map: sessions put into it or removed from it change the course.
		return sessions;
	}

	@Override
	public ImmutableList<LearningObjectContent> getLanguageBundles() {
		// A copy: later changes to the course do not show in it. A null bundle held here makes
		// copyOf throw NullPointerException.
		return ImmutableList.copyOf(languageBundles);
	}

	@Override
	public LearningObjectContent getPrimaryBundle() {
		// Null, not an exception, when the course has no bundles.
		return languageBundles.isEmpty() ? null : languageBundles.get(0);
	}

	/** The bundle of the given bundle id; null when the course has none of that id. */
	public LearningObjectContent getLanguageBundle(String bundleId) {
		for (LearningObjectContent bundle : languageBundles) {
			// Every stored bundle must have a bundle id, since equals is called on it.
			if (bundle.getBundleId().equals(bundleId)) {
				return bundle;
			}
		}
		return null;
	}

	/** The bundle of the given language tag, if the course has one. */
	public Optional<LearningObjectContent> findLanguageBundle(String language) {
		// The first bundle that LocalizedItem.languageFilter accepts for the language; absent when
		// none does.
		return Iterables.tryFind(languageBundles, LocalizedItem.languageFilter(language));
	}

	/** Sets the bundle of the given bundle id, replacing the one kept under that id. */
	@Override
	public void setLanguageBundle(String bundleId, LearningObjectContent bundle) {
		// Replacing in place keeps the bundle's position. An id not yet held is appended, and it
		// becomes primary only when the list was empty.
		for (int i = 0; i < languageBundles.size(); i++) {
			if (languageBundles.get(i).getBundleId().equals(bundleId)) {
				languageBundles.set(i, bundle);
				return;
			}
		}
		languageBundles.add(bundle);
	}

	public void removeLanguageBundle(String bundleId) {
		// Removes the first bundle of the id. Without one, remove(null) leaves the list as it is
		// unless it holds a null.
		languageBundles.remove(getLanguageBundle(bundleId));
	}

	public Options getOptions() {
		return options;
	}

	/** The mode the user takes the course's session of the given code in: the course's own mode. */
	public Module loadFor(com.lorlator.appl.user.User user, String sessionCode) {
		return getMode();
	}

	/**
	 * Reads the course of the id (its title, summary and language from table courses, its bundles through
	 * LearningObjectContentDao); null when there is no such course. Its mode and sessions are left unset.
	 */
	public static CachedObject load(Connection connection, String courseId) {
		CachedObject course = null;
		try (PreparedStatement ps = connection.prepareStatement("SELECT title, description, language_id FROM courses WHERE course_id = ?")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// The mode stays null until setMode is called; no sessions are read.
					course = new CachedObject(courseId, null);
					course.setTitle(rs.getString(1));
					course.setSummary(rs.getString(2));
					course.setLanguage(rs.getString(3));
				}
			}
		} catch (SQLException e) {
			// SQL failures become unchecked, with the cause kept.
			throw new IllegalStateException(e);
		}
		// Bundles are read only for a course that was found, after the statement is closed.
		if (course != null) {
			// The DAO's order is kept, so its first bundle becomes the primary one.
			course.languageBundles.addAll(new LearningObjectContentDao(connection).findByObjectId(courseId));
		}
		return course;
	}

	/** Queues the course of the saved bundle for reindexing; nothing where there is no index session. */
	public static void updateIndexEntry(Connection connection, com.lorlator.appl.action.ActionSession indexer, LearningObjectContent bundle,
			com.lorlator.appl.esignature.SignatureContext signature) {
		// Only the course id is queued, so the whole course is reindexed, not the single bundle.
		if (indexer != null) {
			indexer.queueIndex(com.lorlator.core.index.IndexType.LEARNING_OBJECT, bundle.getCourseId());
		}
	}

	/** Queues the course of the removed bundle for reindexing, which drops the bundle's entry; nothing where there is no index session. */
	public static void removeIndexEntry(Connection connection, com.lorlator.appl.action.ActionSession indexer, String bundleId, String courseId) {
		if (indexer != null) {
			indexer.queueIndex(com.lorlator.core.index.IndexType.LEARNING_OBJECT, courseId);
		}
	}

	/** The course's catalog options: whether each of its catalog entries chooses its own language bundle. */
	public static class Options {

		/**
		 * False until set.
		 */
		private boolean multiCatalog;

		public boolean isMultiCatalog() {
			return multiCatalog;
		}

		public void setMultiCatalog(boolean multiCatalog) {
			this.multiCatalog = multiCatalog;
		}
	}
}
