package com.lorlator.util;

import javax.servlet.ServletRequest;

/**
 * Reads request parameters with a default for the ones not posted: text (trimmed), whole
 * numbers, quantities and check-box flags.
 */
public final class RequestParams
{
	private RequestParams()
	{
	}

	/**
	 * The parameter's value, trimmed; the default when it was not posted.
	 */
	public static String getString(String name, ServletRequest request, String defaultValue)
	{
		if (request == null || name == null)
		{
			return defaultValue;
		}
		String value = request.getParameter(name);
		if (value == null)
		{
			return defaultValue;
		}
		// Only a posted value is trimmed. A posted blank gives "", not the default, and the
		// default comes back untrimmed.
		return value.trim();
	}

	public static String getParameter(String name, ServletRequest request, String defaultValue)
	{
		return getString(name, request, defaultValue);
	}

	public static String get(String name, ServletRequest request, String defaultValue)
	{
		return getString(name, request, defaultValue);
	}

	/**
	 * The parameter as a whole number; the default when it is missing or not a number.
	 */
	public static int getInt(String name, ServletRequest request, int defaultValue)
	{
		String value = getString(name, request, null);
		// Here an empty or blank value counts as missing, unlike in getString. " 12 " gives 12,
		// while "1.5" gives the default.
		if (value == null || value.length() == 0)
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * A count the user typed in: a whole number not below zero; the default otherwise.
	 */
	public static int getQuantity(String name, ServletRequest request, int defaultValue)
	{
		int value = getInt(name, request, defaultValue);
		// A posted "-3" gives the default, so a zero-or-more result needs a default of zero or
		// more.
		return value < 0 ? defaultValue : value;
	}

	/**
	 * A flag: true for "true", "on", "yes", "Y" or "1"; false for any other posted value;
	 * the default when the parameter was not posted.
	 */
	public static boolean getBoolean(String name, ServletRequest request, boolean defaultValue)
	{
		String value = getString(name, request, null);
		if (value == null || value.length() == 0)
		{
			return defaultValue;
		}
		// "1" must match exactly, while the words ignore case. "0", "no" and "off" give false.
		return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)
				|| "Y".equalsIgnoreCase(value) || "1".equals(value);
	}
}
