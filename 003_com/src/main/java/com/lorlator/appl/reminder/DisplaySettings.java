/*
 * Holds the display values for a view: title and subtitle, a view reference, width, height and
 * count, the locked, visible and enabled flags, and text, hint and footer strings. Each member is
 * a plain getter or setter that stores or returns its field as given. Nothing is checked,
 * defaulted or linked between fields, so callers must set what they need before reading it.
 */
package com.lorlator.appl.reminder;

import com.lorlator.view.assignment2.ViewCapabilities;

public class DisplaySettings
{
	private String title;
	private String subtitle;

	/**
	 * Stores the reference passed to setView, and getView returns it unchanged; it is null until
	 * set.
	 */
	private ViewCapabilities view;

	/**
	 * No range check is made, so zero, a negative number or any other int is stored as given.
	 */
	private int width;
	private int height;

	private boolean locked;
	private boolean visible;
	private boolean enabled;

	private int count;
	private String text;
	private String hint;
	private String footer;
	
	public ViewCapabilities getView ()
	{
		return view;
	}

	public void setEnabled (final boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setView (final ViewCapabilities view)
	{
		this.view = view;
	}

	public void setTitle (final String title)
	{
		this.title = title;
	}

	public void setSubtitle (final String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setWidth (final int width)
	{
		this.width = width;
	}

	public void setHeight (final int height)
	{
		this.height = height;
	}

	public String getTitle ()
	{
		return this.title;
	}

	public String getSubtitle ()
	{
		return this.subtitle;
	}

	public int getWidth ()
	{
		return this.width;
	}

	public int getHeight ()
	{
		return this.height;
	}

	public boolean isLocked ()
	{
		return this.locked;
	}

	public boolean isEnabled ()
	{
		return enabled;
	}

	public int getCount ()
	{
		return this.count;
	}

	public void setCount (final int count)
	{
		this.count = count;
	}

	public String getText ()
	{
		return this.text;
	}

	public void setText (final String text)
	{
		this.text = text;
	}

	public String getHint ()
	{
		return this.hint;
	}

	public void setHint (final String hint)
	{
		this.hint = hint;
	}

	public String getFooter ()
	{
		return this.footer;
	}

	public void setFooter (final String footer)
	{
		this.footer = footer;
	}

	public boolean isVisible ()
	{
		return this.visible;
	}

	public void setVisible (final boolean visible)
	{
		this.visible = visible;
	}

	public void setLocked (final boolean locked)
	{
		this.locked = locked;
	}

}
