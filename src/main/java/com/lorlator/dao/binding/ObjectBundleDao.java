package com.lorlator.dao.binding;

import com.lorlator.db.QueryParam;

import java.util.Collection;
import java.util.List;

/**
 * Reads and publishes the language bundles of one kind of object.
 *
 * @param <E> the type of the bundles
 */
public interface ObjectBundleDao<E> {

	/** The bundles of the objects of the given ids. */
	List<E> findByObjects(Collection<String> objectIds);

	/** Marks the bundles of the object published; the condition's parameters are those of the object's own rows. */
	void publish(String objectId, QueryParam... condition);
}
