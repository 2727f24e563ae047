package com.lorlator.appl.reminder;

/**
 * The value of a named attribute of an item read from a workbook, with the id of the item's
 * category.
 */
public class AttributeValue {

	/**
	 * Holds the id of the item's category, not the category's name.
	 */
	private String attributeName;
	private String value;
	private String category;

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
