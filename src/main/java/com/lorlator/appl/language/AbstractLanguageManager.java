package com.lorlator.appl.language;

import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.binding.LanguageBinding;
import com.lorlator.dao.binding.ObjectBundleDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.TextEntryDao;
import com.lorlator.dao.content.ValueEntry;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the language managers (news articles, catalogs, widgets, competencies, job profiles, learning
 * objects): loads the language bundles of one kind of object through its bundle DAO, saves and deletes
 * them through the same DAO, and asks the subclass for the kind, the fields and what follows a change
 * (caches, search index).
 *
 * @param <E> the bundle type
 * @param <F> the fields a bundle translates
 */
public abstract class AbstractLanguageManager<E extends LocalizedItem<?>, F> {

	private final Connection connection;
	private final RequestContext context;
	private final ObjectBundleDao<E> dao;
	private final PermittedObjectPool permittedObjectPool;

	protected AbstractLanguageManager(Connection connection, RequestContext context, ObjectBundleDao<E> dao,
			PermittedObjectPool permittedObjectPool) {
		this.connection = connection;
		this.context = context;
		this.dao = dao;
		this.permittedObjectPool = permittedObjectPool;
	}

	/**
	 * The token a running loop checks to stop early; there is none, so every loop runs through.
	 */
	public static String controlToken() {
		// Callers must read null as "never stop".
		return null;
	}

	protected Connection getConnection() {
		return connection;
	}

	/** The context the manager was made with, where it is an assessment context (the learning-object service's). */
	protected AssessmentContext getAssessmentContext() {
		// Null for any other kind of context, so subclasses must check before use.
		return context instanceof AssessmentContext ? (AssessmentContext) context : null;
	}

	protected ObjectBundleDao<E> getDao() {
		return dao;
	}

	/** The text entries the bundles' options and fields refer to. */
	protected TextEntryDao getEntryDao() {
		// Each call makes a new DAO on the manager's connection; nothing is cached.
		return new TextEntryDao(connection);
	}

	/** The languages the objects have bundles in. */
	protected LanguageBinding getLanguageDao() {
		return new LanguageBinding(connection);
	}

	protected PermittedObjectPool getPermittedObjectPool() {
		return permittedObjectPool;
	}

	/** The type of the objects whose bundles the manager keeps. */
	protected abstract ObjectType getType();

	/** A new bundle of the object of the given code. */
	public abstract E createEntity(String code, String title, String description, ESignature2 eSignature, boolean enabled);

	/** Whether the object of the given id exists in the sense of its kind. */
	public abstract boolean exists(Connection connection, String entityId);

	/** The fields a bundle translates. */
	protected abstract F[] getValues();

	/** Brings what holds the object (its cache) up to date with a bundle saved or deleted. */
	protected abstract void onUpdated(E record, boolean delete);

	/** Brings the search index up to date with a bundle saved or deleted. */
	protected abstract void updateIndex(E record, boolean delete);

	/** The bundles of the object. */
	public List<E> findByCourseId(String objectId) {
		// A one-element list, so a single object goes through the same DAO query as several.
		return dao.findByObjects(Collections.singletonList(objectId));
	}

	/** The bundles of the given objects. */
	public List<E> findLearningObjects(Collection<String> objectIds) {
		return dao.findByObjects(objectIds);
	}

	/** The bundles of the given objects. */
	public List<E> findLearningObjectsByIds(Collection<String> objectIds) {
		return dao.findByObjects(objectIds);
	}

	/** The bundle of the object: its main (fallback) bundle, else the first one; null where it has none. */
	public E load(String objectId) {
		E found = null;
		for (E bundle : findByCourseId(objectId)) {
			// The first enabled bundle in the DAO's order wins, else the first bundle. A later
			// enabled bundle never replaces an enabled one.
			if (found == null || (bundle.isEnabled() && !found.isEnabled())) {
				found = bundle;
			}
		}
		return found;
	}

	/** Each object's bundle (by object id) in the user's language, else its main (fallback) bundle, else the first one. */
	public Map<String, E> loadForUser(User user, Collection<String> objectIds) {
		// The user's language may be null; then no bundle matches it and only the enabled flag
		// decides.
		String language = user.getProfile().getLanguage();
		Map<String, E> bundles = new HashMap<>();
		for (E bundle : dao.findByObjects(objectIds)) {
			// Bundles are grouped under getName(), and those values are the keys of the returned
			// map.
			E found = bundles.get(bundle.getName());
			// A bundle in the user's language, once chosen, stays. Otherwise a bundle in that
			// language, or an enabled one over a disabled one, replaces it. For [fr disabled, en
			// enabled, de] and user "de": fr, then en, then de.
			if (found == null || (!isLanguage(found, language) && (isLanguage(bundle, language) || (bundle.isEnabled() && !found.isEnabled())))) {
				bundles.put(bundle.getName(), bundle);
			}
		}
		return bundles;
	}

	private static boolean isLanguage(LocalizedItem<?> bundle, String language) {
		// The language is matched against the bundle's description, the value loadLanguages passes
		// as the language tag, exactly and case-sensitively.
		return language != null && language.equals(bundle.getDescription());
	}

	/** Saves the bundle, then updates caches and index. */
	public void save(E bundle) throws MessageException {
		// The same path as saveTargetLanguage: check, store, then caches and index.
		saveLearningObject(bundle, false, false, true);
	}

	/**
	 * The texts to carry from one object's bundles to another's, by field: each maps the old text's key to the
	 * new one's. The base carries none.
	 */
	protected Map<F, Map<String, String>> buildTranslations(String objectId, String newObjectId) {
		// An immutable empty map; callers must not put into it, and subclasses override to carry
		// texts.
		return Collections.emptyMap();
	}

	/** Gives each of the objects (by id) its language bundles, each under its language tag. */
	public void loadLanguages(Map<String, ? extends LanguageBundleHolder<E>> objects) {
		for (E bundle : dao.findByObjects(objects.keySet())) {
			// Bundles are matched to objects by getKey(); a bundle whose key is not in the map is
			// skipped.
			LanguageBundleHolder<E> holder = objects.get(bundle.getKey());
			if (holder != null) {
				holder.setLanguageBundle(bundle.getDescription(), bundle);
			}
		}
	}

	public boolean isPermitted(E bundle) {
		// A null pool permits every bundle, here and in canWrite.
		return permittedObjectPool == null || permittedObjectPool.isPermitted(getType(), bundle.getName());
	}

	public boolean canWrite(E bundle) {
		return permittedObjectPool == null || permittedObjectPool.isEditable(getType(), bundle.getName());
	}

	/** Checks the bundle before it is saved; the base checks nothing. */
	protected void validateLanguages(E bundle) throws MessageException {
	}

	/** Fills the bundle from what the catalog holds; the base has nothing to add. */
	protected void loadFromCatalog(E bundle) {
	}

	/** Sets a value read from the request; the base keeps the bundle as it is. */
	protected E applyValue(E bundle, String value) throws MessageException {
		return bundle;
	}

	/** Saves the bundle's texts, then updates caches and index. */
	protected void saveLearningObject(E bundle, boolean propagation, boolean provider, boolean update) throws MessageException {
		// The check comes first, so a MessageException stores nothing. A failing save leaves
		// caches and index untouched.
		validateLanguages(bundle);
		dao.save(bundle, bundle.isEnabled());
		onUpdated(bundle, false);
		updateIndex(bundle, false);
	}

	/** Saves the bundle as the given language's. */
	protected void saveTargetLanguage(E bundle, String language) throws MessageException {
		saveLearningObject(bundle, false, false, true);
	}

	/** Called before a bundle is deleted; the base does nothing. */
	protected void beforeDelete(E bundle) throws MessageException {
	}

	/** Deletes the bundle's texts, then updates caches and index. */
	protected void deleteBundle(E bundle) throws MessageException {
		// A subclass can stop the deletion by throwing here, before anything is removed.
		beforeDelete(bundle);
		dao.delete(bundle);
		onUpdated(bundle, true);
		updateIndex(bundle, true);
	}

	/** Turbo save: stores only the values of the entries of the given fields, each under its text entry (entries without one are not stored yet and are left out). */
	protected void saveEntries(Collection<ValueEntry> entries, F[] fieldTypes, String objectId, boolean update) {
		TextEntryDao entryDao = getEntryDao();
		for (ValueEntry entry : entries) {
			// Entries without a text entry are skipped, as they have nothing to update yet.
			if (entry.getText() != null) {
				entryDao.updateEntry(entry.getText(), entry.getValue());
			}
		}
	}

	/** Deletes the bundles of the given objects, each updating caches and index. */
	public void delete(String... objectIds) throws MessageException {
		// No ids delete nothing. A failure stops the loop, and the bundles already deleted are not
		// restored here.
		for (E bundle : dao.findByObjects(java.util.Arrays.asList(objectIds))) {
			deleteBundle(bundle);
		}
	}

	/** Makes the bundle the given locale's: its texts are written under that language tag. */
	public void writeBundle(com.lorlator.dao.binding.LocalizedEntity<?> bundle, String localeCode) {
		// Only sets the tag; nothing is written until persist.
		bundle.setLanguageTag(localeCode);
	}

	/**
	 * Stores a bundle's texts (table language_bundle_text, under its type, its object's id and its
	 * locale): first the texts stored under the previous bundle's language are removed where replace
	 * is set, or with delete the bundle's own ones and nothing is stored; main marks the texts as the
	 * object's main ones; reindex queues the object in the search index of its type.
	 */
	public void persist(com.lorlator.dao.binding.LocalizedEntity<?> previous, com.lorlator.dao.binding.LocalizedEntity<?> bundle,
			boolean delete, boolean main, boolean replace, boolean reindex) {
		// The type's enum name is stored as object_type and is also matched against the search
		// index names below.
		String type = bundle.getType().name();
		try {
			if (delete || replace) {
				// With delete, the bundle's own rows go; with replace alone, the previous
				// bundle's, so previous must not be null then.
				com.lorlator.dao.binding.LocalizedEntity<?> removed = delete ? bundle : previous;
				try (java.sql.PreparedStatement ps = connection.prepareStatement(
						"DELETE FROM language_bundle_text WHERE object_type = ? AND object_id = ? AND language_id = ?")) {
					ps.setString(1, type);
					ps.setString(2, removed.getBundleId());
					ps.setString(3, removed.getLocaleTag());
					ps.executeUpdate();
				}
			}
			if (!delete) {
				// A row with the same unique key is overwritten, and other rows stay. Fields the
				// bundle no longer has survive unless replace removed them first.
				try (java.sql.PreparedStatement ps = connection.prepareStatement("INSERT INTO language_bundle_text"
						+ " (object_type, object_id, language_id, field_name, field_value, parent_flag, position) VALUES (?, ?, ?, ?, ?, ?, ?)"
						+ " ON DUPLICATE KEY UPDATE field_value = VALUES(field_value), parent_flag = VALUES(parent_flag), position = VALUES(position)")) {
					for (Map.Entry<String, String> text : bundle.toTextMap().entrySet()) {
						ps.setString(1, type);
						ps.setString(2, bundle.getBundleId());
						ps.setString(3, bundle.getLocaleTag());
						ps.setString(4, text.getKey());
						ps.setString(5, text.getValue());
						ps.setBoolean(6, main);
						// A null index is stored as SQL NULL; passing it to setInt would fail on
						// unboxing.
						if (bundle.getIndex() == null) {
							ps.setNull(7, java.sql.Types.INTEGER);
						} else {
							ps.setInt(7, bundle.getIndex());
						}
						ps.addBatch();
					}
					// One batch for all texts; an empty text map sends an empty batch.
					ps.executeBatch();
				}
			}
		} catch (java.sql.SQLException e) {
			// Both statements run on the caller's connection. If the insert fails after the
			// delete, whether the delete stays depends on that connection's transaction.
			throw new IllegalStateException(e);
		}
		// Runs after the SQL and also after a delete, so the index drops or refreshes the object.
		if (reindex) {
			for (com.lorlator.core.index.IndexType index : com.lorlator.core.index.IndexType.values()) {
				// The type name without underscores must equal an index name: a type
				// LEARNING_OBJECT matches only an index LEARNINGOBJECT. A type with no such index
				// is not reindexed.
				if (index.name().equals(type.replace("_", ""))) {
					// Uses the context current on this thread, not the one the manager was made
					// with.
					com.lorlator.core.ContextManager.current().getSearchIndex().reindex(index, bundle.getBundleId());
				}
			}
		}
	}
}
