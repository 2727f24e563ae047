/*
 * On call(), passes the owning context's connection, key and locale to PageMapDao.loadPageMap and
 * returns the localized titles keyed by string pairs.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.LocalizedTitle;
import com.lorlator.util.Pair;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.Map;

class PageMapLoader implements UncheckedCallable<Map<Pair<String, String>, LocalizedTitle>> {
	final LoaderContext owner;

	PageMapLoader(final LoaderContext loader) {
		super();
		this.owner = loader;
	}

	@Override
	public final Map<Pair<String, String>, LocalizedTitle> call() {
		return com.lorlator.dao.appl.PageMapDao.loadPageMap(LoaderContext.getConnection(this.owner),
				LoaderContext.getKey(this.owner), this.owner.locale);
	}
}
