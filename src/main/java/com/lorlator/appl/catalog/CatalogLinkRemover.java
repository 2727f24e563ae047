package com.lorlator.appl.catalog;

import com.google.common.collect.LinkedListMultimap;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * A link of a course session into a catalog (table catalog_link), with the catalog's title; loads
 * and removes the links of a session.
 */
public class CatalogLinkRemover {

	private final String catalogId;
	private final String title;

	public CatalogLinkRemover(String catalogId, String title) {
		this.catalogId = catalogId;
		this.title = title;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The catalog links of the course's sessions by (session id, course id), in link order, each
	 * with the catalog's title in the locale (else its plain title).
	 */
	public static LinkedListMultimap<Pair<String, String>, CatalogLinkRemover> loadCatalogMultimap(
			Connection connection, String courseId, Locale locale) {
		LinkedListMultimap<Pair<String, String>, CatalogLinkRemover> links = LinkedListMultimap.create();
		// The LEFT JOINs keep links whose catalog has no row (the title is then null); COALESCE
		// prefers the title in the locale.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT l.item_id, l.course_id, l.catalog_id, COALESCE(t.title, c.title) FROM catalog_link l"
						+ " LEFT JOIN catalogs c ON c.catalog_id = l.catalog_id"
						+ " LEFT JOIN catalog_title t ON t.catalog_id = l.catalog_id AND t.locale = ?"
						+ " WHERE l.course_id = ? ORDER BY l.link_order")) {
			// locale.toString(), e.g. "en_US", must match catalog_title.locale exactly; there is
			// no fallback to the language alone.
			ps.setString(1, locale.toString());
			ps.setString(2, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Keyed by (item_id, course_id); a session linked into several catalogs gets
					// several values, in link_order.
					links.put(Pair.of(rs.getString(1), rs.getString(2)),
							new CatalogLinkRemover(rs.getString(3), rs.getString(4)));
				}
			}
		} catch (SQLException e) {
			// Wrapped unchecked, with the driver's message kept.
			throw new IllegalStateException(e.getMessage(), e);
		}
		return links;
	}

	/** Removes the catalog links of the session of the course. */
	public static void remove(Connection connection, String itemId, String courseId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM catalog_link WHERE item_id = ? AND course_id = ?")) {
			ps.setString(1, itemId);
			ps.setString(2, courseId);
			// Deleting no rows is not an error.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
