/*
 * Loads a table of attribute strings, with rows keyed by string pairs and columns by name, through
 * a new AttributeDao built on the owning context's connection when call() runs.
 */
package com.lorlator.appl.enrollment;

import com.google.common.collect.Table;
import com.lorlator.dao.appl.catalog.AttributeDao;
import com.lorlator.util.Pair;
import com.lorlator.util.callable.UncheckedCallable;

class CatalogTableLoader implements UncheckedCallable<Table<Pair<String, String>, String, String>> {
	final LoaderContext owner;

	CatalogTableLoader(final LoaderContext loader) {
		super();
		this.owner = loader;
	}

	@Override
	public final Table<Pair<String, String>, String, String> call() {
		final AttributeDao dao = new AttributeDao(LoaderContext.getConnection(this.owner));
		return dao.loadAttributeTable(LoaderContext.getKey(this.owner), this.owner.locale);
	}
}
