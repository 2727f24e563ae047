/*
 * Defers loading of app entries grouped under string-pair keys until call() runs, which builds a
 * new AppMultimapDao on the owner's connection each time.
 */
package com.lorlator.appl.enrollment;

import com.google.common.collect.Multimap;
import com.lorlator.appl.app.entry.AppEntry;
import com.lorlator.dao.appl.AppMultimapDao;
import com.lorlator.util.Pair;
import com.lorlator.util.callable.UncheckedCallable;

class AppMultimapLoader implements
		UncheckedCallable<Multimap<Pair<String, String>, AppEntry>> {
	final LoaderContext owner;

	AppMultimapLoader(final LoaderContext loader) {
		super();
		this.owner = loader;
	}

	@Override
	public final Multimap<Pair<String, String>, AppEntry> call() {
		// Connection and key are fetched at call time, so the context must be ready then.
		final AppMultimapDao dao = new AppMultimapDao(
				LoaderContext.getConnection(this.owner));
		return dao.loadAppMultimap(LoaderContext.getKey(this.owner), this.owner.locale);
	}
}
