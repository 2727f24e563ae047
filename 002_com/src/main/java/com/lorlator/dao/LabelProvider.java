package com.lorlator.dao;

import com.lorlator.hierarchy.DatabaseType;

import java.util.Locale;

/**
 * This interface is used to provide the user-friendly label for an item.
 *
 */
public interface LabelProvider {
	/**
	 * @return The user-friendly label of the item.
	 */
	String getLabel();

	/**
	 * Get a localized version of the label.
	 *
	 * @param db
	 *            The database connection.
	 * @param locale
	 *            The locale for which the string should be returned.
	 * @return The localized label.
	 */
	String getLocalizedLabel(DatabaseType db, Locale locale);
}
