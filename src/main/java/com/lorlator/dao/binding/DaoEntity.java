package com.lorlator.dao.binding;

/**
 * A field of a localized entity: its name, how its texts are kept, and the cell that holds one
 * of its texts.
 */
public interface DaoEntity {

	String getName();

	/** Whether the field holds several texts, each under its own key. */
	boolean isMultiValued();

	/** Whether the field's texts are kept exactly as given. */
	boolean isRawText();

	/** Whether the field's texts differ by language. */
	boolean isLocalized();

	/**
	 * The argument order is language, value, key; every implementation shown returns a plain
	 * TextCell.
	 */
	TextCell createCell(String language, String value, String key);
}
