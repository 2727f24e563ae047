/*
 * Connection task that writes a bundle in one locale through its owning manager and then persists
 * it, passing the bundle as both entity arguments and forwarding the reindex flag. It yields no
 * result, so perform returns null.
 */
package com.lorlator.appl.language;

import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.dao.binding.LocalizedEntity;

import java.sql.Connection;

class BundleUpdateTask implements CheckedConnectionTask<Void> {
	final LocalizedEntity bundle;
	final String localeCode;
	final boolean reindex;
	final AbstractLanguageManager owner;

	BundleUpdateTask(AbstractLanguageManager owner, LocalizedEntity bundle, String localeCode, boolean reindex) {
		this.owner = owner;
		this.bundle = bundle;
		this.localeCode = localeCode;
		this.reindex = reindex;
	}

	@Override
	public Void perform(Connection connection) throws Exception {
		owner.writeBundle(bundle, localeCode);
		owner.persist(bundle, bundle, false, true, true, reindex);
		return null;
	}
}
