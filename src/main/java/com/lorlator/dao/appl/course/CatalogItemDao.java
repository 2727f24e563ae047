/*
 * Reads and toggles the catalog listings of a course's language bundles. Both finders share the
 * SELECT prefix, which joins bundle links to their catalogs and keeps only active links; each
 * finder appends its own condition and orders by catalog name. read turns a row into a
 * CatalogEntry, and setActive flips the active flag that both finders filter on.
 */
package com.lorlator.dao.appl.course;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.catalog.CatalogEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The catalogs a course's language bundle is listed in (table course_bundle_catalogs, the catalogs from table catalogs).
 */
public class CatalogItemDao {

	/**
	 * The prefix ends in "AND " so that callers can append a condition directly. Its column order
	 * (bundle, catalog id, parent, name) is what read and findItemsByBundleIds index by.
	 */
	private static final String SELECT = "SELECT b.bundle_id, c.catalog_id, c.parent_id, c.name FROM course_bundle_catalogs b JOIN catalogs c ON c.catalog_id = b.catalog_id WHERE b.active = 1 AND ";

	private final Connection connection;

	public CatalogItemDao(Connection connection) {
		this.connection = connection;
	}

	/** The active catalog items of the course's bundle. */
	public List<CatalogEntry> findItems(String courseId, String bundleId) {
		List<CatalogEntry> items = new ArrayList<CatalogEntry>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT + "b.course_id = ? AND b.bundle_id = ? ORDER BY c.name")) {
			ps.setString(1, courseId);
			ps.setString(2, bundleId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					items.add(read(rs));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return items;
	}

	/** The active catalog items of the bundles, by bundle id. */
	public Multimap<String, CatalogEntry> findItemsByBundleIds(Collection<String> bundleIds) {
		Multimap<String, CatalogEntry> items = ArrayListMultimap.create();
		// Empty input returns an empty multimap without running a query, because IN () is not
		// valid SQL. bundleIds must not be null.
		if (bundleIds.isEmpty()) {
			return items;
		}
		String marks = String.join(", ", Collections.nCopies(bundleIds.size(), "?"));
		try (PreparedStatement ps = connection.prepareStatement(SELECT + "b.bundle_id IN (" + marks + ") ORDER BY c.name")) {
			// JDBC parameters are 1-based, and the collection's iteration order fills the
			// placeholders in turn.
			int i = 1;
			for (String bundleId : bundleIds) {
				ps.setString(i++, bundleId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					items.put(rs.getString(1), read(rs));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return items;
	}

	/** Lists the course's bundle in its catalogs again, or takes it out of them. */
	public void setActive(String courseId, String bundleId, boolean active) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE course_bundle_catalogs SET active = ? WHERE course_id = ? AND bundle_id = ?")) {
			ps.setBoolean(1, active);
			ps.setString(2, courseId);
			ps.setString(3, bundleId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static CatalogEntry read(ResultSet rs) throws SQLException {
		// The constructor takes the parent id and name from columns 3 and 4, and the catalog id
		// from column 2 is set afterwards. The bundle id in column 1 serves only as the multimap
		// key.
		CatalogEntry item = new CatalogEntry(rs.getString(3), rs.getString(4));
		item.setId(rs.getString(2));
		return item;
	}
}
