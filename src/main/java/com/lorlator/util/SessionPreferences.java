package com.lorlator.util;

import com.lorlator.screen.Layout;

/**
 * The preferences of one user's session: its layout, and the places the user's last launch went
 * from and to (TincanLOActivity keeps the activity's source and destination here).
 */
public class SessionPreferences extends Layout
{
	private static final long serialVersionUID = 2391564078530714211L;

	private volatile String source;
	private volatile String destination;

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}
}
