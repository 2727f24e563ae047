package com.lorlator.newreports.reportOptionsKey;

import com.lorlator.newreports.ReportOptionsKey;

/**
 * The report option that names the question categories (pools) a report is run for.
 */
public final class QuestionPools
{
	/**
	 * Another name for the QUESTION_CATEGORIES option key.
	 */
	public static final ReportOptionsKey KEY = ReportOptionsKey.QUESTION_CATEGORIES;

	private QuestionPools()
	{
	}
}
