package com.lorlator.newreports.reportOptionsKey;

import com.lorlator.newreports.ReportOptionsKey;

/**
 * The report option that names the course evaluation a report is run for.
 */
public final class EvaluationExamId
{
	/**
	 * Also ASSESSMENT_ID; the option key alone does not tell these kinds apart.
	 */
	public static final ReportOptionsKey ID = ReportOptionsKey.ASSESSMENT_ID;

	private EvaluationExamId()
	{
	}
}
