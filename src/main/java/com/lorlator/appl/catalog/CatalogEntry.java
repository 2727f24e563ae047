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
}
