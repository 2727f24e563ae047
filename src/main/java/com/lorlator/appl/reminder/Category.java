package com.lorlator.appl.reminder;

/**
 * A category of an item tree read from a workbook: its name, which is also its key, the label and
 * parent it is saved under, and the id it has once saved.
 */
public class Category {

	private String id;
	private String name;
	private String label;
	private String parentId;

	public String getId() {
		return id;
	}

	/**
	 * Stays null until the category is saved and given its id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The key of a category is its name. */
	public String getKey() {
		return name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Takes the parent category's id, not its name, which is its key.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
