/*
 * Serves enrollment-policy lookups for a wrapper, reading through the wrapper's DataAccess on each
 * call.
 */
package com.lorlator.core;

import com.lorlator.appl.catalog.access.CatalogHandle;
import com.lorlator.appl.catalog.access.EnrollmentPolicy;

import java.sql.Connection;

class CatalogLookupAdapter implements CatalogHandle {

	final AppContextWrapper wrapper;

	CatalogLookupAdapter(AppContextWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public final EnrollmentPolicy getEnrollmentPolicy(Connection connection, String s) {
		// Resolved on each call, so it follows whatever getDataAccess returns at that moment.
		return wrapper.getDataAccess().getEnrollmentPolicy(connection, s);
	}
}
