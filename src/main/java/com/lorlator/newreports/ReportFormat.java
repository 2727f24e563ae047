package com.lorlator.newreports;

/**
 * The forms a report is delivered in.
 */
public enum ReportFormat
{
	ONLINE,
	INLINE,
	HTML,
	CSV,
	SPREADSHEET;

	/**
	 * The format of the given name, in any case; online where it is empty or unknown.
	 */
	public static ReportFormat parse(String value)
	{
		if (value != null)
			for (ReportFormat format : values())
				if (format.name().equalsIgnoreCase(value.trim()))
					return format;
		return ONLINE;
	}

	public static ReportFormat fromString(String value)
	{
		return parse(value);
	}
}
