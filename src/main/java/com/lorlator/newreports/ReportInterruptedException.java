package com.lorlator.newreports;

/**
 * Thrown when a report stops before its end, e.g. when a formatter reaches its row limit.
 */
public class ReportInterruptedException extends RuntimeException
{
	public ReportInterruptedException(String message)
	{
		super(message);
	}
}
