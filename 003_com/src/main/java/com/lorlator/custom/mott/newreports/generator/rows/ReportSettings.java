/*
 * Holds mutable settings for one report: scale, title, format, filter and an enabled flag, with
 * defaults of 0.0, a blank title, null format and filter, and disabled. A static int array is
 * shared by all instances; the static block gives it a one-element array when the class loads.
 */
package com.lorlator.custom.mott.newreports.generator.rows;

public class ReportSettings
{

	public static final int MODE_DEFAULT=0,MODE_ALTERNATE=1;
	private double scale = 0.0;
	private String title = "";
	private String format = null;
	private String filter = null;
	private boolean enabled = false;
	private static int[] buffer;
	// Ensures the shared buffer exists once the class is loaded.
	static
	{
		if (getBuffer() == null)
		{
			setBuffer(new int[1]);
		}
	}


	public double getScale()
	{
		return scale;
	}

	public void setScale(double scale)
	{
		this.scale = scale;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public String getFilter()
	{
		return filter;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Gives an int flag rather than a boolean: 0 when filter is null, 1 for any other value.
	 */
	public int hasFilter()
	{
		if (filter == null)
		{
			return 0;
		}
		return 1;
	}
	
	/**
	 * Replaces the array for every instance at once; passing null undoes the default set at class
	 * load.
	 */
	public  static void setBuffer(int[] buffer) {
		ReportSettings.buffer = buffer;
	}

	public static int[] getBuffer() {
		return buffer;
	}

}
