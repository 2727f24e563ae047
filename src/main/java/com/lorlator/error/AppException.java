package com.lorlator.error;

import com.lorlator.util.ErrorMessage;

/**
 * An application error a request cannot recover from; its message, where it has one, says what
 * went wrong.
 */
public class AppException extends RuntimeException
{
	private static final long serialVersionUID = -5380236170961264871L;

	public AppException()
	{
		super();
	}

	public AppException(String message)
	{
		super(message);
	}

	public AppException(ErrorMessage message)
	{
		// A null error message gives an exception without a message rather than failing.
		super(message == null ? null : message.getMessage());
	}
}
