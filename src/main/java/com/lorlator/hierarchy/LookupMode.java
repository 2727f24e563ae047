package com.lorlator.hierarchy;

import com.lorlator.db.RowMapper;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The common ways of reading one row of a lookup query: its first column as text, a whole
 * number, a number, a yes/no flag or a time, or its first two columns as a pair of texts.
 */
public enum LookupMode implements RowMapper<Object>
{
	/** The first column as text. */
	STRING,
	/** The first column as text; the default way of a lookup. */
	DEFAULT,
	/** The first column as text, from a query of one column. */
	STRING_COLUMN,
	/** The first column as text, of the first row. */
	FIRST_STRING,
	/** The first column as text, of a lookup by key. */
	BY_KEY,
	/** The first column as it is, of a query for a single value. */
	SINGLE,
	/** The first column as it is, of the first row. */
	FIRST,
	/** The first column as an Integer (null where it is null). */
	INTEGER,
	/** The first column as a number. */
	NUMBER,
	/** The first column as a yes/no flag. */
	BOOLEAN,
	/** The first column as a time. */
	TIMESTAMP,
	/** The first two columns as a pair of texts. */
	STRING_PAIR,
	/** The first two columns as a pair of texts, for a list of pairs. */
	PAIRS;

	@Override
	public Object mapRow(ResultSet rs) throws SQLException
	{
		switch (this)
		{
			// The value comes back as the type the driver gives.
			case SINGLE:
			case FIRST:
				return rs.getObject(1);
			case INTEGER:
			{
				// getInt gives 0 for SQL NULL; wasNull, asked right after, tells a null from a
				// real zero.
				int value = rs.getInt(1);
				return rs.wasNull() ? null : Integer.valueOf(value);
			}
			case NUMBER:
				return rs.getBigDecimal(1);
			case BOOLEAN:
				return Boolean.valueOf(BooleanStrings.isTrue(rs.getString(1)));
			case TIMESTAMP:
				return rs.getTimestamp(1);
			case STRING_PAIR:
			case PAIRS:
				// These modes need at least two columns in the query.
				return new Pair<String, String>(rs.getString(1), rs.getString(2));
			// STRING, DEFAULT, STRING_COLUMN, FIRST_STRING, BY_KEY and any constant added without
			// a case read as text.
			default:
				return rs.getString(1);
		}
	}
}
