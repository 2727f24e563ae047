/*
 * Wraps a list of survey test beans that starts as an empty list rather than null.
 */
package com.lorlator.jsp.beans;

import java.util.ArrayList;
import java.util.List;

public class SurveyBean
{
	List<SurveyTestBean> surveyTestBeans = new ArrayList<SurveyTestBean>();

	/**
	 * @return the surveyTestBeans
	 */
	public final List<SurveyTestBean> getSurveyTestBeans() {
		// Returns the held list itself, so items added through it are seen by later callers.
		return surveyTestBeans;
	}

	/**
	 * @param surveyTestBeans the surveyTestBeans to set
	 */
	public final void setSurveyTestBeans(List<SurveyTestBean> surveyTestBeans) {
		this.surveyTestBeans = surveyTestBeans;
	}
	
	
}
