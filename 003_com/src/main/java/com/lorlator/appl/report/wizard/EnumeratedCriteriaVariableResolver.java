package com.lorlator.appl.report.wizard;

import com.lorlator.newreports.ReportContext;

/**
 * Resolves variables for enumerated criteria.
 */
public interface EnumeratedCriteriaVariableResolver extends ReportCriteriaVariableResolver {
	/**
	 * Returns true if this resolver is applicable, based on the specified report context.
	 */
	public boolean isApplicable(ReportContext context);
	
	/**
	 * Preload any data necessary for the options.
	 */
	public void loadOptions(ReportContext context);
	
	/**
	 * Get the number of options for this resolver.
	 */
	public int countOptions(ReportContext context);
	
	/**
	 * Get the option value.
	 */
	public String lookupValue(ReportContext context);
}
