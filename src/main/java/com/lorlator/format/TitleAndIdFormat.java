package com.lorlator.format;

import com.lorlator.util.TitleAndId;

/**
 * How an item's title and code are shown together: the title alone, or the title with the code
 * after or before it.
 */
public enum TitleAndIdFormat implements TitleFormat
{
	TITLE_FORMAT,
	TITLE_AND_ID_FORMAT,
	ID_AND_TITLE_FORMAT;

	/** The item of a choice: its id as the title, its label as the code. */
	public String format(com.lorlator.util.ChoiceItem item)
	{
		return item == null ? "" : format(new TitleAndId(item.id, item.label, item.value));
	}

	public String format(TitleAndId item)
	{
		if (item == null)
			return "";
		String title = item.title == null ? "" : item.title;
		String code = item.code == null ? "" : item.code;
		// A missing code, or a verbatim code equal to the title, shows the title alone, so "Java"
		// never becomes "Java (Java)".
		if (code.isEmpty() || (item.verbatim && title.equals(code)))
			return title;
		if (title.isEmpty())
			return code;
		// With title "Java" and code "J1": TITLE_AND_ID_FORMAT gives "Java (J1)",
		// ID_AND_TITLE_FORMAT "J1 - Java", TITLE_FORMAT "Java".
		switch (this)
		{
			case TITLE_AND_ID_FORMAT:
				return title + " (" + code + ")";
			case ID_AND_TITLE_FORMAT:
				return code + " - " + title;
			default:
				return title;
		}
	}
}
