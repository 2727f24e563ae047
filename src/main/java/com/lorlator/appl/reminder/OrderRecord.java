package com.lorlator.appl.reminder;

/**
 * An order read from a workbook: the id of its category, its source and target, and a note.
 */
public class OrderRecord {

	private String id;
	private String category;
	private String source;
	private String target;
	private String note;

	public String getId() {
		return id;
	}

	/**
	 * Takes the id of the category, as Category.getId gives it.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
