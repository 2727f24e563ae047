package com.lorlator.appl.catalog;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * A course catalog: its id, parent, name, title and description, with its rank and number of items
 * for listings.
 */
public class Catalog {

	/** The catalog entry type of a cart's primary item. */
	public static final String PRIMARY_ITEM_TYPE = "primary";

	private String id;
	private String parentId;
	private String name;
	private String title;
	private String description;
	private int rank;
	private int count;

	public Catalog(final String id) {
		this.id = id;
		// With only an id, the name is the id, so getDisplayName still has text when no title is
		// set.
		this.name = id;
	}

	public Catalog(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	/** The catalog with the given id, or null if there is none. */
	public static Catalog lookup(final ContextManager context, final Connection connection, final String catalogId) {
		// catalog_id is the key looked up; only the first row is read.
		final String sql = "SELECT catalog_id, parent_id, name, title, description, sort_rank, item_count FROM catalogs WHERE catalog_id = ?";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, catalogId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				final Catalog catalog = new Catalog(rs.getString("catalog_id"), rs.getString("name"));
				catalog.parentId = rs.getString("parent_id");
				catalog.title = rs.getString("title");
				catalog.description = rs.getString("description");
				// getInt gives 0 for SQL NULL, so a missing rank or count reads as 0.
				catalog.rank = rs.getInt("sort_rank");
				catalog.count = rs.getInt("item_count");
				return catalog;
			}
		} catch (SQLException e) {
			// A database error is rethrown unchecked with the id in the message, while a catalog
			// that is not found gives null.
			throw new IllegalStateException("Could not load catalog " + catalogId, e);
		}
	}

	/** The name shown for a catalog: its title where set, else its name. */
	public static String getDisplayName(final Catalog catalog, final Locale locale) {
		// A null or empty title falls back to the name, which may itself be null when the row has
		// none.
		return catalog.title != null && !catalog.title.isEmpty() ? catalog.title : catalog.name;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public int getRank() {
		return rank;
	}

	public int getCount() {
		return count;
	}
}
