package com.lorlator.appl.language;

/**
 * The names and the description of an item in one language.
 */
public interface LocalizedText {

	String getLongName();

	String getShortName();

	String getDescription();

	/**
	 * The one name to show for the item in this language.
	 */
	String getDisplayName();
}
