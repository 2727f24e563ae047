package com.lorlator.appl.language;

import com.lorlator.appl.LanguageBundleHolder;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.binding.LanguageBinding;
import com.lorlator.dao.binding.ObjectBundleDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Map;

/**
 * Base of the services that keep the language bundles of one kind of object (news articles,
 * catalogs, widgets): the bundles' DAO, the object's type, and the hooks its kind gives for a bundle
 * that changed (caches, search index).
 *
 * @param <E> the type of the bundles
 * @param <F> the fields a bundle translates
 */
public abstract class AbstractObjectService<E extends LocalizedItem<?>, F> {

	private final Connection connection;
	private final ObjectBundleDao<E> dao;

	protected AbstractObjectService(Connection connection, RequestContext context, ObjectBundleDao<E> dao, PermittedObjectPool permittedObjectPool) {
		this.connection = connection;
		this.dao = dao;
	}

	/** The type of the objects whose bundles the service keeps. */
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

	protected ObjectBundleDao<E> getDao() {
		return dao;
	}

	protected Connection getConnection() {
		return connection;
	}

	/** The languages the objects have bundles in. */
	protected LanguageBinding getLanguageDao() {
		return new LanguageBinding(connection);
	}

	/** Gives each of the objects (by id) its language bundles, each under its language tag. */
	public void loadLanguages(Map<String, ? extends LanguageBundleHolder<E>> objects) {
		for (E bundle : dao.findByObjects(objects.keySet())) {
			LanguageBundleHolder<E> holder = objects.get(bundle.getKey());
			if (holder != null) {
				holder.setLanguageBundle(bundle.getDescription(), bundle);
			}
		}
	}
}
