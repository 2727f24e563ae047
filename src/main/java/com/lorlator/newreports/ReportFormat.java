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
		// The match is case-insensitive after trimming, so " csv " gives CSV.
		if (value != null)
			for (ReportFormat format : values())
				if (format.name().equalsIgnoreCase(value.trim()))
					return format;
		// Null, blank and unknown names all fall back to ONLINE; this method never throws.
		return ONLINE;
	}

	public static ReportFormat fromString(String value)
	{
		return parse(value);
	}

	/**
	 * Sets the response up for a report of this format under the given name: its content type and,
	 * for a file to download, its file name.
	 */
	public void prepareResponse(javax.servlet.http.HttpServletResponse response, String reportName)
	{
		// Only CSV and SPREADSHEET are sent as attachments with a file name.
		switch (this)
		{
		case CSV:
			response.setContentType("text/csv; charset=UTF-8");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + reportName + ".csv\"");
			break;
		case SPREADSHEET:
			response.setContentType("application/vnd.ms-excel; charset=UTF-8");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + reportName + ".xls\"");
			break;
		// ONLINE, INLINE and HTML all get the same HTML content type here.
		default:
			response.setContentType("text/html; charset=UTF-8");
			break;
		}
	}
}
