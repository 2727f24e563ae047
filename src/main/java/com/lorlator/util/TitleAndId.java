package com.lorlator.util;

import java.io.Serializable;

/**
 * The title of an item together with its code and its id, as shown in lists where the site's
 * title format decides whether the code goes beside the title.
 */
public class TitleAndId implements Serializable
{
	/**
	 * Changing this number makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 8128046013522519394L;

	public final String title;
	public final String code;
	public final String id;
	/** Whether the title stands as given, even where it only repeats the code. */
	public final boolean verbatim;

	public TitleAndId(String title, String code)
	{
		// The code doubles as the id.
		this(title, code, code, false);
	}

	public TitleAndId(String title, String code, String id)
	{
		this(title, code, id, false);
	}

	public TitleAndId(String title, String code, String id, boolean verbatim)
	{
		this.title = title;
		this.code = code;
		this.id = id;
		this.verbatim = verbatim;
	}

	@Override
	public String toString()
	{
		// Only the title, so a list that renders items by toString shows neither code nor id.
		return title;
	}
}
