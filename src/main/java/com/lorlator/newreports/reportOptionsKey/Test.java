package com.lorlator.newreports.reportOptionsKey;

import com.lorlator.newreports.ReportOptionsKey;

/**
 * The report option that names the standard exam a report is run for.
 */
public final class Test
{
	/**
	 * ASSESSMENT_ID, like the other exam and assessment keys.
	 */
	public static final ReportOptionsKey ID = ReportOptionsKey.ASSESSMENT_ID;

	private Test()
	{
	}
}
