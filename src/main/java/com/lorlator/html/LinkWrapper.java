package com.lorlator.html;

import org.apache.ecs.html.Link;

/**
 * Makes a link element one to a style sheet.
 */
public final class LinkWrapper
{
	private LinkWrapper()
	{
	}

	/** The link, as one to a style sheet (rel "stylesheet", type "text/css"). */
	public static Link wrap(Link link)
	{
		// The given link is changed and the same object returned, so callers may chain it.
		link.setRel("stylesheet");
		link.setType("text/css");
		return link;
	}
}
