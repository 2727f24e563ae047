package com.lorlator.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Splits and joins the text of request parameters and stored lists: values separated by a
 * separator, trimmed, blank ones left out.
 */
public final class ParamParser
{
	/**
	 * The pattern matches anything from < to the next >; a lone < with no closing > stays.
	 */
	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	private ParamParser()
	{
	}

	/**
	 * The trimmed, non-blank values of the text separated by the separator; an empty list for
	 * no text. An empty separator leaves the text whole.
	 */
	public static List<String> split(String text, String separator)
	{
		List<String> values = new ArrayList<String>();
		if (text == null)
			return values;
		if (separator == null || separator.isEmpty())
		{
			if (!text.trim().isEmpty())
				values.add(text.trim());
			return values;
		}
		int start = 0;
		// The test uses <= so that the text after the last separator is read too: "a,,b," gives
		// [a, b] and "" gives [].
		while (start <= text.length())
		{
			int end = text.indexOf(separator, start);
			if (end < 0)
				end = text.length();
			String value = text.substring(start, end).trim();
			if (!value.isEmpty())
				values.add(value);
			// Skipping the separator's full length lets it be several characters long, e.g. "; ".
			start = end + separator.length();
		}
		return values;
	}

	/** The comma-separated values of the text: as {@link #split(String, String)}. */
	public static List<String> split(String text)
	{
		return split(text, ",");
	}

	/** The values of all the texts, each split at the separator. */
	public static List<String> toList(String[] texts, String separator)
	{
		List<String> values = new ArrayList<String>();
		if (texts == null)
			return values;
		for (String text : texts)
			values.addAll(split(text, separator));
		return values;
	}

	/** The values joined by commas. */
	public static String join(Collection<String> values)
	{
		return join(values, ",", null, null);
	}

	/** The text cut to at most max characters; null stays null. */
	public static String truncate(String text, int max)
	{
		// A negative max throws StringIndexOutOfBoundsException for any non-null text.
		if (text == null || text.length() <= max)
			return text;
		return text.substring(0, max);
	}

	/** Whether the text holds the keyword, ignoring case; never for a null text or keyword. */
	public static boolean matches(String text, String keyword)
	{
		if (text == null || keyword == null)
			return false;
		return text.toLowerCase().contains(keyword.toLowerCase());
	}

	/** The values of a list parameter: as {@link #split(String, String)}. */
	public static List<String> parseList(String text, String separator)
	{
		return split(text, separator);
	}

	/**
	 * The values joined by the separator, each between the prefix and the suffix (none where null).
	 */
	public static String join(Collection<String> values, String separator, String prefix, String suffix)
	{
		StringBuilder text = new StringBuilder();
		if (values == null)
			return "";
		for (String value : values)
		{
			// A separator goes in only after something has been written, so none leads the text; a
			// null value is written as "null".
			if (text.length() > 0 && separator != null)
				text.append(separator);
			if (prefix != null)
				text.append(prefix);
			text.append(value);
			if (suffix != null)
				text.append(suffix);
		}
		return text.toString();
	}

	/** The non-blank parts joined by dots, as the parts of a resource key. */
	public static String join(String[] parts)
	{
		StringBuilder text = new StringBuilder();
		if (parts == null)
			return "";
		for (String part : parts)
		{
			// Null and blank parts are skipped: {"mail", " ", "host "} gives "mail.host".
			if (part == null || part.trim().isEmpty())
				continue;
			if (text.length() > 0)
				text.append('.');
			text.append(part.trim());
		}
		return text.toString();
	}

	/** Whether the text ends with the suffix, ignoring case (as file extensions are compared). */
	public static boolean endsWith(String text, String suffix)
	{
		if (text == null || suffix == null || suffix.length() > text.length())
			return false;
		// e.g. endsWith("photo.JPG", ".jpg") is true.
		return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/** The text without its markup tags; null stays null. */
	public static String stripHtml(String text)
	{
		// "a <b>b</b> c" gives "a b c".
		return text == null ? null : TAG.matcher(text).replaceAll("");
	}

	/** The value, or the default where the value is null or blank. */
	public static String orDefault(String value, String defaultValue)
	{
		// Unlike LocaleUtil.defaultIfNull, a blank value also takes the default.
		return value == null || value.trim().isEmpty() ? defaultValue : value;
	}
}
