package com.lorlator.dao.binding;

import java.util.Collection;
import java.util.List;

/**
 * Reads and writes the language bundles of one kind of object; load, save and delete go to the same table.
 *
 * @param <E> the type of the bundles
 */
public interface ObjectBundleDao<E> {

	/** The bundles of the objects of the given ids. */
	List<E> findByObjects(Collection<String> objectIds);

	/** Replaces the stored bundle by the given one; parent tells whether it is the object's main (fallback) bundle. */
	void save(E bundle, boolean parent);

	/** Removes the stored bundle. */
	void delete(E bundle);
}
