package com.lorlator.newreports.reportOptionsKey;

import com.lorlator.newreports.ReportOptionsKey;

/**
 * The report option that names the supervisor assessment a report is run for.
 */
public final class SupervisorAssessmentKey
{
	/**
	 * ASSESSMENT_ID, equal to the exam keys.
	 */
	public static final ReportOptionsKey ID = ReportOptionsKey.ASSESSMENT_ID;

	private SupervisorAssessmentKey()
	{
	}
}
