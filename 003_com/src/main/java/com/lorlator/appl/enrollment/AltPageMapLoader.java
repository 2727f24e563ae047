/*
 * Loads the alternate page map as a deferred task: call() reads the connection and key from the
 * owning LoaderContext and passes them, with its locale, to PageMapDao.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.LocalizedTitle;
import com.lorlator.util.Pair;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.Map;

class AltPageMapLoader implements UncheckedCallable<Map<Pair<String, String>, LocalizedTitle>> {
	    final LoaderContext owner;

		AltPageMapLoader(final LoaderContext loader) {
			super();
			this.owner = loader;
		}

		@Override
		public final Map<Pair<String, String>, LocalizedTitle> call() {
			return com.lorlator.dao.appl.PageMapDao.loadAltPageMap(LoaderContext.getConnection(this.owner),
					LoaderContext.getKey(this.owner), this.owner.locale);
		}
	}
