package com.lorlator.appl.option;

/**
 * The header of a workbook column: its code, label and description, the position it is saved at
 * and the id it has once saved.
 */
public class ColumnHeader {

	/**
	 * id has no setter, so it stays null in headers built through this class.
	 */
	private String id;
	private String code;
	private String label;
	private String description;
	/**
	 * 0 until setPosition is called.
	 */
	private int position;

	public String getId() {
		return id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
