package com.lorlator.newreports.reportOptionsKey;

import com.lorlator.newreports.ReportOptionsKey;

/**
 * The report option that names the skills exam a report is run for.
 */
public final class SkillsExamKey
{
	/**
	 * ASSESSMENT_ID, equal to the other exam and assessment keys.
	 */
	public static final ReportOptionsKey ID = ReportOptionsKey.ASSESSMENT_ID;

	private SkillsExamKey()
	{
	}
}
