package com.lorlator.view.catalogviewer;

/**
 * The columns of the catalog viewer's list, each with the message key of its header.
 */
public enum CatalogColumn {
	MODULE_TITLE("catalog.column.title"),
	LEARNING_TYPE("catalog.column.learningType"),
	VENDOR("catalog.column.vendor"),
	RATING("catalog.column.rating"),
	REVIEW("catalog.column.review"),
	LANGUAGE("catalog.column.language");

	/**
	 * This is a key into the message bundle, not the header text itself.
	 */
	private final String labelKey;

	CatalogColumn(String labelKey) {
		this.labelKey = labelKey;
	}

	public String getLabelKey() {
		return labelKey;
	}
}
