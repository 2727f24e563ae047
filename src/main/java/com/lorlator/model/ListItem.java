package com.lorlator.model;

/**
 * An entry of a list offered for choice: the value it stands for and the label shown for it.
 */
public class ListItem {

	private final String value;
	private final String label;

	/**
	 * Both are held as given; neither is checked for null.
	 */
	public ListItem(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
