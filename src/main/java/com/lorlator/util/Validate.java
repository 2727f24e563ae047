package com.lorlator.util;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks on values: blank strings, empty collections, well-formed ids, names
 * and mail addresses.
 */
public final class Validate
{
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** Letters, digits and the punctuation ids may hold; no blanks, quotes or markup. */
	private static final Pattern ID = Pattern.compile("^[\\p{L}\\p{N}_.@+-]+$");

	/** Characters a person's name may not hold, since they would break markup or queries. */
	private static final Pattern NAME_FORBIDDEN = Pattern.compile("[<>\"%;\\\\]");

	private Validate()
	{
	}

	/** Whether the text is null, empty or only white space. */
	public static boolean isBlank(CharSequence text)
	{
		if (text == null)
			return true;
		// Character.isWhitespace is false for the no-break space, so text made only of such spaces
		// is not blank.
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i)))
				return false;
		}
		return true;
	}

	public static boolean isEmpty(CharSequence text)
	{
		return text == null || text.length() == 0;
	}

	public static boolean isEmpty(Collection<?> values)
	{
		return values == null || values.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> values)
	{
		return values == null || values.isEmpty();
	}

	public static boolean isEmpty(Object[] values)
	{
		return values == null || values.length == 0;
	}

	public static boolean isEmpty(int[] values)
	{
		return values == null || values.length == 0;
	}

	public static boolean isNull(Object value)
	{
		return value == null;
	}

	public static boolean isEmail(String address)
	{
		return address != null && EMAIL.matcher(address.trim()).matches();
	}

	public static boolean isValidId(String id)
	{
		return id != null && ID.matcher(id).matches();
	}

	public static boolean isValidUserName(String name)
	{
		// find() rejects a forbidden character anywhere in the name, not just the whole name.
		return !isBlank(name) && !NAME_FORBIDDEN.matcher(name).find();
	}

	/** Whether both texts are equal, a blank one counting as equal to any other blank one. */
	public static boolean equalOrBothBlank(String a, String b)
	{
		if (isBlank(a))
			return isBlank(b);
		// Non-blank texts compare exactly, so "a" and "a " differ.
		return a.equals(b);
	}

	/*
	 * The diagnostic modes of the checks. None of them is set in this build:
	 * the flags are null and the modes off.
	 */

	public static String getFlag()
	{
		return null;
	}

	public static String getMarker()
	{
		return null;
	}

	public static String controlFlag()
	{
		return null;
	}

	public static String getControlFlag()
	{
		return null;
	}

	public static String modeFlag()
	{
		return null;
	}

	public static String getStatus()
	{
		return null;
	}

	public static String getToken()
	{
		return null;
	}

	/** The separator of diagnostic output, null when none is written. */
	public static String getLineBreak()
	{
		return null;
	}

	public static boolean isSinglePass()
	{
		return false;
	}

	public static boolean check()
	{
		return false;
	}

	public static boolean isStrict()
	{
		return false;
	}

	public static boolean isFlagSet()
	{
		return false;
	}

	public static boolean isFastMode()
	{
		return false;
	}

	public static boolean isEnabled()
	{
		return false;
	}

	/** The loop flag of the range scans: true lets a scan run over all its items. */
	public static boolean isValid()
	{
		return true;
	}

	public static boolean isRenderAll()
	{
		return false;
	}

	public static boolean isFullScan()
	{
		return false;
	}

	public static boolean checkOrthodoxy()
	{
		return false;
	}
}
