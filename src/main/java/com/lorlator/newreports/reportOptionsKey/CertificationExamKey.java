package com.lorlator.newreports.reportOptionsKey;

import com.lorlator.newreports.ReportOptionsKey;

/**
 * The report option that names the certification exam a report is run for.
 */
public final class CertificationExamKey
{
	/**
	 * The same ASSESSMENT_ID option as the other exam and assessment keys.
	 */
	public static final ReportOptionsKey ID = ReportOptionsKey.ASSESSMENT_ID;

	private CertificationExamKey()
	{
	}
}
