package com.lorlator.dao.competency;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.objects.ObjectType;
import com.lorlator.selection.model.CatalogEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The catalogs of job profiles (table job_profile_catalogs).
 */
public class CatalogQueries {

	private final Connection connection;

	public CatalogQueries(Connection connection) {
		this.connection = connection;
	}

	/** The catalog of the given id; its title only where the user may see the catalog. */
	public CatalogEntry findCatalog(PermittedObjectPool pool, int catalogId) {
		String id = Integer.toString(catalogId);
		// A catalog the user may not see still yields an entry with its id, but no title, and no
		// query is run for it.
		if (!pool.isPermitted(ObjectType.JOB_PROFILE_CATALOG, id)) {
			return new CatalogEntry(id, null);
		}
		try (PreparedStatement ps = connection.prepareStatement("SELECT title FROM job_profile_catalogs WHERE catalog_id = ?")) {
			ps.setInt(1, catalogId);
			try (ResultSet rs = ps.executeQuery()) {
				// An id with no stored row also gives a null title, so a null title alone does not
				// tell hidden from missing.
				return new CatalogEntry(id, rs.next() ? rs.getString(1) : null);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
