package com.lorlator.appl.resourcemanager;

import com.lorlator.appl.af.resource.Resource2;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Finds a stored resource by its name.
 */
public interface RecordLookup {

	/** The resource of the given name; null where there is none. */
	Resource2 findByName(Connection con, String name) throws SQLException;
}
