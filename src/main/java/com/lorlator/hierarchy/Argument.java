package com.lorlator.hierarchy;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A value bound to a placeholder of a prepared statement.
 */
public abstract class Argument
{
	/** No value: binds SQL NULL. */
	public static final Argument NONE = new Argument()
	{
		@Override
		public void setValue(PreparedStatement ps, int col) throws SQLException
		{
			// NONE has no value type of its own, so it binds with the generic NULL type code.
			ps.setNull(col, Types.NULL);
		}

		@Override
		public String toString()
		{
			return "NULL";
		}
	};

	/** Whether the value is one logged in a special (escaped) form rather than as plain text. */
	private final boolean special;

	protected Argument()
	{
		this(false);
	}

	protected Argument(boolean special)
	{
		this.special = special;
	}

	public boolean isSpecial()
	{
		return special;
	}

	/**
	 * Binds the value to the placeholder at col (counted from 1).
	 */
	public abstract void setValue(PreparedStatement ps, int col) throws SQLException;

	/**
	 * A text value; null binds SQL NULL.
	 */
	public static Argument of(final String value)
	{
		return new Argument()
		{
			@Override
			public void setValue(PreparedStatement ps, int col) throws SQLException
			{
				// A null text binds as a VARCHAR null, so the placeholder still carries a text
				// type.
				if (value == null)
					ps.setNull(col, Types.VARCHAR);
				else
					ps.setString(col, value);
			}

			@Override
			public String toString()
			{
				// A null value shows as 'null', in quotes.
				return "'" + value + "'";
			}
		};
	}

	/**
	 * Any other value, bound as the driver maps its class; null binds SQL NULL.
	 */
	public static Argument of(final Object value)
	{
		// Null and strings go to the text form, so they bind through setString or a VARCHAR null
		// rather than setObject.
		if (value == null || value instanceof String)
			return of((String) value);
		return new Argument()
		{
			@Override
			public void setValue(PreparedStatement ps, int col) throws SQLException
			{
				// A Character is bound as one-character text rather than left to the driver's
				// mapping.
				if (value instanceof Character)
					ps.setString(col, value.toString());
				else
					ps.setObject(col, value);
			}

			@Override
			public String toString()
			{
				// Numbers show bare and all else quoted: 42 shows as 42, the text ab as 'ab'.
				return value instanceof Number ? String.valueOf(value) : "'" + value + "'";
			}
		};
	}
}
