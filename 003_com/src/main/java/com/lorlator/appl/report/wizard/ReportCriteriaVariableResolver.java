package com.lorlator.appl.report.wizard;

import com.lorlator.newreports.ReportContext;

/**
 * Used to resolve criterion variables to a substitution value.
 */
public interface ReportCriteriaVariableResolver {
	/**
	 * Resolve the variable to a substitution value.
	 */
	public String resolveValue(ReportContext reportContext);
	
	/**
	 * Get a label for this variable.
	 */
	public String getVariableLabel();
	
	/**
	 * Get the name of the desired criterion substitution variable.
	 */
	public String getVariableName();

}
