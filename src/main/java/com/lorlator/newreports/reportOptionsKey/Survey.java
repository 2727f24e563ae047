package com.lorlator.newreports.reportOptionsKey;

import com.lorlator.newreports.ReportOptionsKey;

/**
 * The report option that names the survey a report is run for.
 */
public final class Survey
{
	/**
	 * Unlike the exam keys, this one has its own SURVEY_ID option.
	 */
	public static final ReportOptionsKey ID = ReportOptionsKey.SURVEY_ID;

	private Survey()
	{
	}
}
