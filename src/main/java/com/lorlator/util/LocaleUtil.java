package com.lorlator.util;

/**
 * A value, or the one to use in its place where it is missing: a locale, a count or a date read
 * back as null.
 */
public final class LocaleUtil
{
	private LocaleUtil()
	{
	}

	/** The value; the default where the value is null. */
	public static <T> T defaultIfNull(T value, T defaultValue)
	{
		return value != null ? value : defaultValue;
	}

	/**
	 * Same as defaultIfNull: a blank string counts as a value here, unlike ParamParser.orDefault.
	 */
	public static <T> T orDefault(T value, T defaultValue)
	{
		return defaultIfNull(value, defaultValue);
	}

	/** The first of the two that is not null; null where both are. */
	public static <T> T firstNonNull(T first, T second)
	{
		return defaultIfNull(first, second);
	}
}
