/*
 * Adapts a Repository to AbstractCacheLoader: loadItem forwards to getItem and loadItems to
 * getItems with the caller's connection, adding no caching or checks of its own.
 */
package com.lorlator.appl.cache2;

import com.lorlator.appl.AbstractCacheLoader;
import com.lorlator.appl.Course;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

class RepositoryCacheLoader extends AbstractCacheLoader {
	final Repository repository;
	
	RepositoryCacheLoader(Repository repository) {
		super();
		this.repository = repository;
	}

	@Override
	public final Course loadItem(Connection db, String code) {
		return repository.getItem(db, code);
	}

	@Override
	public final Map<String, Course> loadItems(Connection db, List<String> codes) {
		return repository.getItems(db, codes);
	}

}
