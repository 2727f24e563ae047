package com.lorlator.view.widget;

import org.apache.ecs.html.IMG;

/**
 * An image of a link or menu entry, with its alternative text and no border unless one is
 * given.
 */
public class ColoredLink extends IMG
{
	public ColoredLink(String src)
	{
		super(src);
		setBorder(0);
	}

	public ColoredLink(String src, String alt)
	{
		// Border 0. The alt text is also the title, and a null alt gives empty text for both.
		this(src, 0, alt);
	}

	public ColoredLink(String src, int border, String alt)
	{
		super(src);
		setBorder(border);
		setAlt(alt == null ? "" : alt);
		setTitle(alt == null ? "" : alt);
	}
}
