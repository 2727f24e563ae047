package com.lorlator.error;

/**
 * A call of the application that could not be answered, e.g. an object asked for that does not
 * exist; a request cannot recover from it.
 */
public class ApiException2 extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ApiException2()
	{
		// Carries no message or cause; the type alone tells the failure.
		super();
	}
}
