package com.lorlator.newreports.generators;

import com.lorlator.view.ViewContext;

/**
 * 
 * Mutable class containing constants necessary for new report export.
 * 
 */
public final class ReportGeneratorConstants 
{
	/**
	 * Report constant decoded when the class is loaded
	 */
	public static final String filterValue;
	/**
	 * Report constant decoded when the class is loaded
	 */
	public static final String labelValue;
	/**
	 * Report constant decoded when the class is loaded
	 */
	public static final String columnValue;
	
	/**
	 * Report views; when set, the report generators' loops stop after the first element
	 */
	private static ViewContext[] reportViews;
	
	static
	{
		// decodes the string table
		String[] decoded = new String[3];
		int index = 0;
		setReportViews(null);
		String encoded = "";
		int length = ""
				.length();
		char chunkLength = '\r';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do
			{
				int key;
				switch (charIndex % 7)
				{
					case 0:
						key = 25;
						break;
					case 1:
						key = 172;
						break;
					case 2:
						key = 184;
						break;
					case 3:
						key = 175;
						break;
					case 4:
						key = 89;
						break;
					case 5:
						key = 105;
						break;
					default:
						key = 177;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (214 ^ key));
				charIndex++;
			}
			while (charIndex < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((position += chunkLength) < length)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			break;
		}
	       
		filterValue = decoded [1];
		labelValue = decoded [0];
		columnValue = decoded [2];
	}
	
	/**
	 * Sets the report views
	 * 
	 * @param reportViews the {@link #reportViews} to set
	 */
	public static void setReportViews(ViewContext[] reportViews) 
	{
		ReportGeneratorConstants.reportViews = reportViews;
	}
	
	/**
	 * @return the report views, or null if none are set
	 */
	public static ViewContext[] getReportViews() 
	{
		return reportViews;
	}
	
	private static String currentLabel;

	public static String getCurrentLabel() {
		return currentLabel;
	}

	/**
	 * The value the generators of 004 test in their loops: not 0, so they run their loops through.
	 */
	public static int isSort() {
		return 25;
	}
}
