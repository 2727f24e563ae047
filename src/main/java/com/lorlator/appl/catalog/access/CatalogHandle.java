package com.lorlator.appl.catalog.access;

import java.sql.Connection;

/**
 * Access to the catalog's enrollment policies.
 */
public interface CatalogHandle {

	/** The enrollment policy of the id. */
	EnrollmentPolicy getEnrollmentPolicy(Connection connection, String policyId);
}
