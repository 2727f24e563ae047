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

	public CatalogEntry() {
	}

	public CatalogEntry(String parentId, String name) {
		this.parentId = parentId;
		this.name = name;
	}

	/** The path of the child called name under the given path. */
	public static String joinPath(String path, String name) {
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
		return value == null ? own == null : value.equals(own);
	}
}
