package com.lorlator.appl.reminder;

import com.lorlator.appl.allocation.NavItem;

import java.sql.Timestamp;

/**
 * Immutable document details apart from the note, which may be set after construction.
 */
public final class DocumentInfo {

    private final String title;
    private final String category;
    private final String description;
    private final String code;
    private final Timestamp createdAt;
    private String note;

    /**
     * The constructor order (title, category, description, createdAt, code) differs from field
     * order; callers must match it.
     */
    public DocumentInfo(String title2, String category2, String description2, Timestamp createdAt2, String code2) {
        this.category = category2;
        this.title = title2;
        this.description = description2;
        this.createdAt = createdAt2;
        this.code = code2;
    }

    /**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the code
	 */
	public NavItem getCodeValue() {
		// The code is kept as a raw key and resolved on every call, so an unknown key shows up
		// here rather than in the constructor.
		return NavItem.fromKey(code);
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the createdAt
	 */
	public Timestamp getCreatedAt() {
		return createdAt;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

}
