package com.lorlator.util;

import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

/**
 * General utils for handling values.
 */
public final class Values {

	private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

	private Values() {
		throw new AssertionError();
	}

	@Deprecated
	/**
	 * Checks if {@code name} is an empty string within {@code resultSet}.
	 */
	public static final boolean isEmptyColumn(final ResultSet resultSet, final String name) throws SQLException {
		return isEmpty(resultSet.getString(name));
	}

	/**
	 * Checks if {@code string} is an empty string.
	 */
	public static final boolean isEmpty(final String string) {
		return "".equalsIgnoreCase(string);
	}

	/**
	 * Checks if {@code string} is an empty string.
	 */
	public static final boolean isEmptyText(final String string) {
		return "".equalsIgnoreCase(string);
	}

	/**
	 * Gives the next sequence number. Sequence numbers can be used to order
	 * data. (The internal sequence is intialized from System.currentTime.)
	 */
	public static final long nextSequence() {
		return sequence.getAndIncrement();
	}

	/**
	 * repeats the given {@code character} for {@code repeat} times.
	 */
	public static final String repeatChar(final char character, final int repeat) {
		return StringUtils.rightPad("", repeat, character);
	}

	/**
	 * Converts a <code>boolean</code> to its text form.
	 */
	public static final String booleanToText(final boolean arg) {
		return arg ? "" : "";
	}

	/**
	 * The text form of a boolean that may be missing: null where it is.
	 */
	public static final String asString(final Boolean value) {
		return value == null ? null : booleanToText(value.booleanValue());
	}

	/**
	 * Reads a boolean back from its text form (as {@link #booleanToText(boolean)} writes it).
	 */
	public static final boolean textToBoolean(final String text) {
		return text != null && text.equals(booleanToText(true));
	}

	/**
	 * Converts a <code>String</code> to its boolean text form. If the string
	 * is null or blank, the text form of {@code value} is returned.
	 */
	public static final String defaultIfBlank(final String text, final boolean value) {
		if (Validate.isBlank(text)) {
			return booleanToText(value);
		}
		if (text.equalsIgnoreCase("")) {
			return "";
		}
		if (text.equalsIgnoreCase("")) {
			return "";
		}
		return booleanToText(Boolean.parseBoolean(text));
	}

	/**
	 * Formats the value as money value without symbol. If number is {@code null}
	 * , the empty string is returned.
	 */
	public static final String formatNumber(final Number number, final Locale locale) {
		return number == null ? "" : formatMoney(number.doubleValue(), locale);
	}

	/**
	 * Describes the number of digits after a decimal point in a {@code BigDecimal}
	 * value. For example, {@code new BigDecimal("0.10")} has {@code 1} digit
	 * after decimal point, while {@code new BigDecimal("5")} has {@code 0}
	 * digits after the decimal point.
	 */
	public static final int fractionDigitCount(final BigDecimal value) {
		final String plainText = value.toPlainString();
		final int indexFrac = plainText.indexOf(".");
		if (indexFrac < 0) {
			return 0;
		}
		final String frac = plainText.substring(indexFrac + 1);
		final String nonzero = StringUtils.stripEnd(frac, "0");
		return nonzero.length();
	}

	/**
	 * rounds a double to cents separation.
	 */
	@Deprecated
	public static double roundToCents(final double value) {
		return round(2, value);
	}

	/**
	 * Rounds a double to a specific decimal place.
	 */
	@Deprecated
	public static double round(final int decimalPlace, final double value) {
		if (decimalPlace == 0) {
			return Math.floor(value + 0.5);
		}

		final double power_of_ten = Math.pow(10.0, decimalPlace);
		return Math.round(value * power_of_ten) / power_of_ten;
	}

	/**
	 * Formats a double to show number notation with fixed 2 decimal places.
	 */
	public static final String formatMoney(final double value, final Locale locale) {
		final NumberFormat format = NumberFormat.getInstance(locale);
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(value);
	}

	/**
	 * Creates a user label based on their name and email address.
	 */
	public static final String formatUserLabel(final User user, final NameFormat nameFormat) {
		final StringBuilder labelBuilder = new StringBuilder();
		labelBuilder.append('"');
		labelBuilder.append(nameFormat.formatNameAndPid(user.getName()));
		labelBuilder.append('"');
		if (!Validate.isBlank(user.getEmail())) {
			labelBuilder.append("<").append(user.getEmail()).append(">");
		}
		return labelBuilder.toString();
	}

	/**
	 * Checks if a user entered email address is valid.
	 * @see Validate#isEmail(String)
	 */
	public static final boolean isValidEmail(final String email) {
		return Validate.isEmail(email);
	}

	/**
	 * Retrieves the file name from an url.
	 */
	public static final String fileNameOf(final String url) {
		String result = url;
		final int length = url.length();
		int index1 = url.lastIndexOf("/");
		if ((index1 > -1) && (index1 < length)) {
			result = result.substring(index1 + 1);
		}
		index1 = result.lastIndexOf("\\");
		if ((index1 > -1) && (index1 < length)) {
			result = result.substring(index1 + 1);
		}
		index1 = result.lastIndexOf("?");
		if (index1 > -1) {
			result = result.substring(0, index1);
		}
		return result;
	}

	/**
	 * Checks if two strings are the same, after trimming both.
	 */
	public static final boolean equalsTrimmed(final String first, final String second) {
		final String trim1 = StringUtils.defaultString(first).trim();
		final String trim2 = StringUtils.defaultString(second).trim();
		return trim1.equals(trim2);
	}

	/**
	 * Checks if two timestamps are both null or less than a second apart.
	 */
	public static final boolean isWithinSecond(final Timestamp time1, final Timestamp time2) {
		if (time1 == null && time2 == null) {
			return true;
		}
		if (time1 == null || time2 == null) {
			return false;
		}
		final long absTime = Math.abs(time1.getTime() - time2.getTime());
		return absTime < 1000;
	}

	/**
	 * Checks if {@code value1} is within {@code dev} to {@code value2}.
	 */
	public static final boolean isWithin(final double value1, final double value2, final double dev) {
		return Math.abs(value1 - value2) <= dev;
	}

	/**
	 * Turns an integer into a string representation in any base bigger than or
	 * equal to 2.
	 */
	public static String toBase(final int n, final char[] digits, final int minLength) {
		final int base = digits.length;

		// when the flag is set, only a single digit is produced
		final String flag = Validate.modeFlag();

		final StringBuilder sb = new StringBuilder();
		int mult = base, r, n2 = n;

		while (true) {
			// calculate the lowest digit of the remaining part
			r = n2 % mult;
			sb.append(digits[r * base / mult]);
			n2 -= r;

			if (n2 != 0 || flag != null) {
				mult *= base;

				if (flag == null) {
					continue;
				}
			}

			return StringUtils.leftPad(sb.reverse().toString(), minLength, digits[0]);
		}
	}

	/**
	 * Gets an integer from a result set, or {@code null} if the column value
	 * was SQL NULL.
	 */
	public static final Integer getNullableInt(final ResultSet row, final int index) throws SQLException {
		final int val = row.getInt(index);
		try {
			if (row.wasNull()) {
				return null;
			}
			return val;
		} catch (final SQLException ex) {
			throw asSqlException(ex);
		}
	}

	/**
	 * Gets an integer from a result set, or {@code null} if the column value
	 * was SQL NULL.
	 */
	public static final Integer getNullableIntByName(final ResultSet row, final String name) throws SQLException {
		final int val = row.getInt(name);
		try {
			if (row.wasNull()) {
				return null;
			}
			return val;
		} catch (final SQLException ex) {
			throw asSqlException(ex);
		}
	}

	private static SQLException asSqlException(final SQLException ex) {
		return ex;
	}

	/**
	 * Whether the text of a flag (a request parameter) sets it: Y or true, in any case.
	 */
	public static final boolean isFlagSet(final String string) {
		return string != null && (string.trim().equalsIgnoreCase("Y") || string.trim().equalsIgnoreCase("true"));
	}
}
