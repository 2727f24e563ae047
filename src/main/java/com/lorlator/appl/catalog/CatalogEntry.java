package com.lorlator.appl.catalog;

/**
 * A folder of a catalog: its name under its parent catalog, and the path of names that leads to it.
 */
public class CatalogEntry {

	/** Separates the names of a catalog path. */
	public static final String PATH_SEPARATOR = "/";

	private String id;
	private String parentId;
	private String name;
	/** The values of the entry's attributes, by attribute id. */
	private final java.util.Map<String, String> attributeValues = new java.util.HashMap<String, String>();
	/** Whether the entry is shown in the catalog. */
	private boolean visible = true;
	/** The names from the top of the catalog down to the entry, as loadPath found them. */
	private final java.util.List<String> path = new java.util.ArrayList<String>();

	public CatalogEntry() {
	}

	public CatalogEntry(String parentId, String name) {
		this.parentId = parentId;
		this.name = name;
	}

	/** The path of the child called name under the given path. */
	public static String joinPath(String path, String name) {
		// With no parent path the name stands alone: joinPath("", "B") is "B", joinPath("A", "B")
		// is "A/B".
		if (path == null || path.isEmpty()) {
			return name;
		}
		return path + PATH_SEPARATOR + name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}

	/** Whether the entry holds the given value for the attribute (no value: the entry holds none). */
	public boolean matches(CatalogAttribute attribute, String value) {
		String own = attributeValues.get(attribute.getAttributeId());
		// A null value matches only an entry that holds no value for the attribute.
		return value == null ? own == null : value.equals(own);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Whether the entry is shown to the audience of the attribute: the entry holds no value for it, or the value given (none: the attribute's own). */
	public boolean isVisibleTo(CatalogAttribute attribute, String value) {
		String own = attributeValues.get(attribute.getAttributeId());
		// An entry without a value is shown to everyone. A null value falls back to the
		// attribute's own, e.g. "learner" for LEARNER.
		return own == null || own.equals(value != null ? value : attribute.getValue());
	}

	/**
	 * Loads the names of the entry's folders from the top of the catalog down to the entry (table
	 * catalogs), keeping the names found in the cache by catalog id.
	 */
	public void loadPath(java.sql.Connection connection, java.util.Map<String, String[]> cache) {
		// Cleared first so that repeated calls don't stack names.
		path.clear();
		if (name != null) {
			path.add(name);
		}
		String parent = parentId;
		// Each catalog is visited once, so a cycle of parent ids ends the walk instead of looping.
		java.util.Set<String> seen = new java.util.HashSet<String>();
		while (parent != null && seen.add(parent)) {
			String[] row = cache.get(parent);
			if (row == null) {
				try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT name, parent_id FROM catalogs WHERE catalog_id = ?")) {
					ps.setString(1, parent);
					try (java.sql.ResultSet rs = ps.executeQuery()) {
						// A missing catalog is cached as {null, null}; it isn't queried again, and
						// it ends the walk.
						row = rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : new String[] { null, null };
					}
				} catch (java.sql.SQLException e) {
					throw new IllegalStateException(e);
				}
				cache.put(parent, row);
			}
			// A catalog without a name adds nothing, but the walk continues to its parent.
			if (row[0] != null) {
				// Prepended so that the path reads top-down: C under B under A gives [A, B, C].
				path.add(0, row[0]);
			}
			parent = row[1];
		}
	}

	/** The entry as shown: its whole path (as loadPath found it) where fullPath is "true", else its name. */
	public String format(java.util.ResourceBundle bundle, String fullPath) {
		// The bundle is not used. An empty path, which happens only when name is null, falls back
		// to the name.
		if (Boolean.parseBoolean(fullPath) && !path.isEmpty()) {
			return String.join(PATH_SEPARATOR, path);
		}
		return name;
	}
}
