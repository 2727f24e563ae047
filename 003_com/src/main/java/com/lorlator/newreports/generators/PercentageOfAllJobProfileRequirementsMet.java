package com.lorlator.newreports.generators;

import com.lorlator.view.ViewContext;

import java.util.Map;

/**
 * 
 * Utility for calculating
 * Percentage of all the job profile requirements met
 * 
 */
public class PercentageOfAllJobProfileRequirementsMet 
{
	/**
	 * A map of requirement to whether the requirement has been met
	 */
	private final Map<String,Boolean> requirementsMet;
	
	/**
	 * Constructor
	 * 
	 * @param requirementsMet
	 * 				a map of requirement to whether the requirement has been met
	 */
	public PercentageOfAllJobProfileRequirementsMet(Map<String,Boolean> requirementsMet)
	{
	
		this.requirementsMet = requirementsMet;
	
	}
	
	/**
	 * Obtain the percentage of requirements met
	 * 
	 * @return
	 * 			the percentage of requirements met, or null if there are no requirements
	 */
	public Double  calculatePercentage()
	{
		ViewContext[] reportViews = ReportGeneratorConstants.getReportViews();
		
		if (!requirementsMet.isEmpty())
		{
			final int total = requirementsMet.size();
			int metCount = 0;
			for (Map.Entry<String, Boolean> entry : requirementsMet.entrySet())
			{
				if (entry.getValue())
				{
					metCount++;
				}
				if (reportViews != null)
				{
					break;
				}
			}
			
			return metCount * 100D / total;
		
		}
		
		return null;
	}

}
