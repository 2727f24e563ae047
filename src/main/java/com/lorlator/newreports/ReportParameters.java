package com.lorlator.newreports;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters a report was asked with: those of the request that started it.
 */
public class ReportParameters
{
	private final HttpServletRequest request;

	public ReportParameters(HttpServletRequest request)
	{
		this.request = request;
	}
}
