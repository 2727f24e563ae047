package com.lorlator.format;

import com.lorlator.util.TitleAndId;

/**
 * A way of showing an item's title together with its code.
 */
public interface TitleFormat
{
	/** The title alone. */
	TitleFormat TITLE_FORMAT = TitleAndIdFormat.TITLE_FORMAT;

	/**
	 * TITLE_FORMAT here is the enum constant, not Formatter.TITLE_FORMAT, which formats a
	 * ChoiceItem.
	 */
	String format(TitleAndId item);
}
