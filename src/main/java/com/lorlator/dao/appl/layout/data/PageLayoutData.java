package com.lorlator.dao.appl.layout.data;

/**
 * The texts of a page layout as they are stored: title, subtitle, description and note.
 */
public interface PageLayoutData {

	/**
	 * Four independent texts, each read and written through its own getter and setter.
	 */
	String getTitle();

	void setTitle(String title);

	String getSubtitle();

	void setSubtitle(String subtitle);

	String getDescription();

	void setDescription(String description);

	String getNote();

	void setNote(String note);
}
