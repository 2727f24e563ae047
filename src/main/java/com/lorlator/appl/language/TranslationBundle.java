package com.lorlator.appl.language;

import com.lorlator.appl.MessageException;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.content.BundleDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.TextEntryDao;
import com.lorlator.dao.content.ValueEntry;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * Base of the services that keep the language bundles of one kind of object: loads them through its
 * bundle DAO, saves and deletes them, and asks the subclass for the kind, the fields and what follows
 * a change (caches, search index).
 *
 * @param <E> the bundle type
 * @param <F> the field type of the bundles
 */
public abstract class TranslationBundle<E extends LocalizedItem<?>, F> {

	private final Connection connection;
	private final AssessmentContext assessmentContext;
	private final BundleDao<E> dao;
	private final PermittedObjectPool permittedObjectPool;

	protected TranslationBundle(Connection connection, AssessmentContext assessmentContext, BundleDao<E> dao,
			PermittedObjectPool permittedObjectPool) {
		this.connection = connection;
		this.assessmentContext = assessmentContext;
		this.dao = dao;
		this.permittedObjectPool = permittedObjectPool;
	}

	/**
	 * The token a running loop checks to stop early; there is none, so every loop runs through.
	 */
	public static String controlToken() {
		return null;
	}

	protected Connection getConnection() {
		return connection;
	}

	protected AssessmentContext getAssessmentContext() {
		return assessmentContext;
	}

	protected BundleDao<E> getDao() {
		return dao;
	}

	/** The text entries the bundles' options and fields refer to. */
	protected TextEntryDao getEntryDao() {
		return new TextEntryDao(connection);
	}

	protected PermittedObjectPool getPermittedObjectPool() {
		return permittedObjectPool;
	}

	/** The kind of object whose bundles this service keeps. */
	protected abstract ObjectType getObjectType();

	/** The translatable fields of the bundles. */
	protected abstract F[] getFieldTypes();

	/** Whether the object of the given id exists. */
	public abstract boolean isOwnedBy(Connection connection, String objectId);

	/** A new bundle of the object. */
	public abstract E createLearningObject(String objectId, String title, String description, SignatureContext signature,
			boolean enabled);

	/** Called after a bundle was saved (or deleted): caches. */
	protected abstract void postSave(E bundle, boolean update);

	/** Called after a bundle was saved (or deleted): the search index. */
	protected abstract void syncBundle(E bundle, boolean update);

	/** The bundles of the object. */
	public List<E> findByCourseId(String objectId) {
		return dao.findByObjectId(objectId);
	}

	/** The bundles of the given objects. */
	public List<E> findLearningObjects(Collection<String> objectIds) {
		return dao.findByObjectIds(objectIds);
	}

	/** The bundles of the given objects. */
	public List<E> findLearningObjectsByIds(Collection<String> objectIds) {
		return dao.findByObjectIds(objectIds);
	}

	public boolean isPermitted(E bundle) {
		return permittedObjectPool == null || permittedObjectPool.isPermitted(getObjectType(), bundle.getName());
	}

	public boolean canWrite(E bundle) {
		return permittedObjectPool == null || permittedObjectPool.isEditable(getObjectType(), bundle.getName());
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
		validateLanguages(bundle);
		dao.save(bundle, bundle.isEnabled());
		postSave(bundle, update);
		syncBundle(bundle, update);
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
		beforeDelete(bundle);
		dao.delete(bundle);
		postSave(bundle, false);
		syncBundle(bundle, false);
	}

	/** Turbo save: stores only the values of the entries of the given fields, each under its text entry (entries without one are not stored yet and are left out). */
	protected void saveEntries(Collection<ValueEntry> entries, F[] fieldTypes, String objectId, boolean update) {
		TextEntryDao entryDao = getEntryDao();
		for (ValueEntry entry : entries) {
			if (entry.getText() != null) {
				entryDao.updateEntry(entry.getText(), entry.getValue());
			}
		}
	}
}
