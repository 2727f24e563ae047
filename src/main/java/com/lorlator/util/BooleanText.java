package com.lorlator.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Yes/no flags as the database and the request parameters hold them ("Y" and "N"), and the
 * small text helpers that go with them.
 */
public final class BooleanText {

	public static final String YES = "Y";

	public static final String NO = "N";

	private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());

	private BooleanText() {
	}

	/** "Y" for true, "N" for false. */
	public static String format(boolean value) {
		return value ? YES : NO;
	}

	public static String toText(boolean value) {
		return format(value);
	}

	public static String toFlag(boolean value) {
		return format(value);
	}

	public static String valueOf(boolean value) {
		return format(value);
	}

	public static String of(boolean value) {
		return format(value);
	}

	public static String toYn(boolean value) {
		return format(value);
	}

	public static String toYN(boolean value) {
		return format(value);
	}

	/**
	 * Whether the text stands for yes: Y, T, true or 1, in any case. Null and anything else is no.
	 */
	public static boolean parse(String text) {
		if (text == null) {
			return false;
		}
		String value = text.trim();
		// Unlike BooleanStrings.isTrue, "T" counts here, and "yes" and "on" do not.
		return YES.equalsIgnoreCase(value) || "T".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)
				|| "1".equals(value);
	}

	public static boolean isTrue(String text) {
		return parse(text);
	}

	public static boolean toBoolean(String text) {
		return parse(text);
	}

	/**
	 * Whether the text stands for no: N, F, false or 0, in any case.
	 */
	public static boolean isFalse(String text) {
		if (text == null) {
			// Null is neither yes nor no: parse and isFalse both answer false for it, which sets
			// it apart from a known no.
			return false;
		}
		String value = text.trim();
		return NO.equalsIgnoreCase(value) || "F".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)
				|| "0".equals(value);
	}

	/** Whether both texts are equal, or both null. */
	public static boolean isEqual(String a, String b) {
		return Objects.equals(a, b);
	}

	/** Whether the text is null, empty or only white space. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	/**
	 * The value rounded half up to the given number of decimals.
	 */
	public static Double round(int precision, double value) {
		// NaN and infinities have no BigDecimal form, so they pass through unchanged.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.valueOf(value);
		}
		return Double.valueOf(BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).doubleValue());
	}

	/**
	 * The value with the given number of decimals, rounded half up.
	 */
	public static String formatDecimal(int decimals, double value) {
		// NaN and infinities throw NumberFormatException here, unlike in round.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A token not given out before in this run, to keep generated names (element ids, request
	 * parameters) apart.
	 */
	public static String nextToken() {
		// This counter is separate from the one in BooleanStrings. Both are seeded from the clock,
		// so tokens from the two can coincide.
		return Long.toString(SEQUENCE.incrementAndGet(), 36);
	}

	public static String uniqueSuffix() {
		return nextToken();
	}

	public static String value() {
		// Returns a new token on every call, not the yes flag that BooleanStrings.value gives.
		return nextToken();
	}
}
