package com.lorlator.view.section;

/**
 * A row of a table section: the name of an item, its value, its status and the action offered on it.
 */
public class Row {

	private final String name;
	private final String value;
	private final String status;
	private final String action;

	/**
	 * No field is checked for null here; the columns pass each one to escapeHtml4, which returns
	 * null for null.
	 */
	public Row(final String name, final String value, final String status, final String action) {
		this.name = name;
		this.value = value;
		this.status = status;
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getStatus() {
		return status;
	}

	public String getAction() {
		return action;
	}
}
