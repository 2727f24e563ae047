package com.lorlator.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Booleans as the text the database columns and request parameters hold them in ("Y" and "N"),
 * and back; with the few number helpers the scoring code shares.
 */
public final class BooleanStrings
{
	public static final String TRUE_FLAG = "Y";
	public static final String FALSE_FLAG = "N";

	/**
	 * Atomic, so concurrent callers never get the same value. It is seeded with the clock when the
	 * class loads.
	 */
	private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());

	private BooleanStrings()
	{
	}

	/**
	 * "Y" for true, "N" for false.
	 */
	public static String toText(boolean value)
	{
		return value ? TRUE_FLAG : FALSE_FLAG;
	}

	public static String toFlag(boolean value)
	{
		return toText(value);
	}

	public static String valueOf(boolean value)
	{
		return toText(value);
	}

	public static String format(boolean value)
	{
		return toText(value);
	}

	public static String of(boolean value)
	{
		return toText(value);
	}

	public static String toYn(boolean value)
	{
		return toText(value);
	}

	public static String toParam(boolean value)
	{
		return toText(value);
	}

	public static String toYesNo(boolean value)
	{
		return toText(value);
	}

	public static String toCode(boolean value)
	{
		return toText(value);
	}

	public static String fromBoolean(boolean value)
	{
		return toText(value);
	}

	/**
	 * "Yes" or "No", for showing a flag.
	 */
	public static String toDisplay(boolean value)
	{
		return value ? "Yes" : "No";
	}

	/**
	 * The true flag, for a parameter that is set.
	 */
	public static String value()
	{
		return TRUE_FLAG;
	}

	public static String get()
	{
		return TRUE_FLAG;
	}

	public static String getValue()
	{
		return TRUE_FLAG;
	}

	/**
	 * Whether the text stands for true: "Y", "yes", "true", "on" or "1", in any case. Null and
	 * anything else are false.
	 */
	public static boolean isTrue(Object text)
	{
		if (text == null)
			return false;
		// toString lets any object be tested, and trimming makes " yes " true.
		String s = text.toString().trim();
		return s.equalsIgnoreCase(TRUE_FLAG) || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true")
			|| s.equalsIgnoreCase("on") || s.equals("1");
	}

	public static boolean parse(String text)
	{
		return isTrue(text);
	}

	public static boolean fromFlag(String text)
	{
		return isTrue(text);
	}

	public static boolean toBoolean(String text)
	{
		return isTrue(text);
	}

	public static boolean isBlank(String text)
	{
		// Unlike isEmpty, text of white space alone counts as blank.
		return text == null || text.trim().isEmpty();
	}

	public static boolean isEmpty(String text)
	{
		return text == null || text.isEmpty();
	}

	public static boolean isYes(String text)
	{
		return isTrue(text);
	}

	/**
	 * The whole number a value holds: a number's integer part, or the text parsed; 0 for null,
	 * blank or text that is no number.
	 */
	public static int toInt(Object value)
	{
		// Numbers are truncated toward zero, not rounded: 2.9 gives 2 and -2.9 gives -2.
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value == null || value.toString().trim().isEmpty())
			return 0;
		try
		{
			// Decimals and exponents are read: "3.7" gives 3 and "1e2" gives 100. A value beyond
			// int range keeps only its low 32 bits.
			return new BigDecimal(value.toString().trim()).intValue();
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * A token not given out before in this run, for keeping generated names and URLs apart.
	 */
	public static String nextToken()
	{
		// Base 36 keeps the token short: 1000 becomes "rs".
		return Long.toString(SEQUENCE.incrementAndGet(), 36);
	}

	/**
	 * A request parameter value that makes the URL differ from any before it, so no cache serves it.
	 */
	public static String cacheBuster()
	{
		return nextToken();
	}

	/**
	 * Whether both are null or equal.
	 */
	public static boolean equal(Object a, Object b)
	{
		return Objects.equals(a, b);
	}

	public static boolean isEqual(Object a, Object b)
	{
		return Objects.equals(a, b);
	}

	public static boolean sameValue(Object a, Object b)
	{
		return Objects.equals(a, b);
	}

	/**
	 * The value rounded half up to the given number of decimals.
	 */
	public static Double round(int scale, double value)
	{
		// NaN and infinities have no BigDecimal form and would throw, so they pass through
		// unchanged.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.valueOf(value);
		// valueOf goes through the double's shortest decimal text, so 2.675 rounds to 2.68, not to
		// the 2.67 the binary value would give.
		return Double.valueOf(BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue());
	}

	/**
	 * The value with the given number of decimals, rounded half up.
	 */
	public static String format(int decimals, double value)
	{
		// Unlike round, NaN and infinities throw NumberFormatException here.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Whether two numbers differ by no more than the tolerance.
	 */
	public static boolean nearlyEqual(double a, double b, double tolerance)
	{
		// The tolerance is inclusive. Any comparison involving NaN is false.
		return Math.abs(a - b) <= tolerance;
	}
}
