package com.lorlator.newreports.reportOptionsKey;

import com.lorlator.newreports.ReportOptionsKey;

/**
 * The report option that names the status of the questions a report lists (-1 for any).
 */
public final class QuestionStatus
{
	/**
	 * Another name for the general STATUS option key.
	 */
	public static final ReportOptionsKey KEY = ReportOptionsKey.STATUS;

	private QuestionStatus()
	{
	}
}
