package com.lorlator.dao.competency;

import java.sql.Timestamp;

/**
 * A date and time as a competency record stores it in a text column: JDBC timestamp text
 * (yyyy-mm-dd hh:mm:ss[.f...]), a date alone (yyyy-mm-dd), or milliseconds since the epoch.
 */
public class TimestampValue
{
	private final String value;

	public TimestampValue(String value)
	{
		this.value = value == null ? null : value.trim();
	}

	/**
	 * The stored value as a timestamp; null where the column is empty.
	 */
	public Timestamp toTimestamp()
	{
		// Checked first because allMatch is true for an empty string, so "" would otherwise reach
		// Long.parseLong and throw.
		if (value == null || value.length() == 0)
		{
			return null;
		}
		// All digits means epoch milliseconds, e.g. "0" gives the epoch itself. Too many digits
		// for a long throws NumberFormatException.
		if (value.chars().allMatch(Character::isDigit))
		{
			return new Timestamp(Long.parseLong(value));
		}
		// Ten characters is taken as yyyy-mm-dd and read as midnight of that day.
		if (value.length() == 10)
		{
			return Timestamp.valueOf(value + " 00:00:00");
		}
		// Anything else must be in JDBC escape format, or valueOf throws IllegalArgumentException.
		return Timestamp.valueOf(value);
	}
}
