package com.lorlator.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

/**
 * Booleans as the text the database columns and request parameters hold them in ("Y" and "N"),
 * and back; with the few number helpers the scoring code shares.
 */
public final class BooleanStrings
{
	public static final String TRUE_FLAG = "Y";
	public static final String FALSE_FLAG = "N";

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
		return text == null || text.trim().isEmpty();
	}

	/**
	 * Whether both are null or equal.
	 */
	public static boolean equal(Object a, Object b)
	{
		return Objects.equals(a, b);
	}

	/**
	 * The value rounded half up to the given number of decimals.
	 */
	public static float round(int scale, double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return (float) value;
		return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * Whether two numbers differ by no more than the tolerance.
	 */
	public static boolean nearlyEqual(double a, double b, double tolerance)
	{
		return Math.abs(a - b) <= tolerance;
	}
}
