package com.lorlator.newreports;

/**
 * Runs a report for a context and hands back its rows.
 */
public interface ReportRunner
{
	String[][] run(ReportContext context);
}
