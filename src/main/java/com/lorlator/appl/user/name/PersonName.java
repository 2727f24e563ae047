package com.lorlator.appl.user.name;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A person's name: first, middle and last name, and the user it belongs to where known.
 */
public class PersonName implements Serializable
{
	private static final long serialVersionUID = -2204760823417399281L;

	private static final String SELECT_BY_USER =
		"SELECT user_id, first_name, middle_name, last_name, login_name FROM users WHERE user_id = ?";

	public final String firstName;
	public final String middleName;
	public final String lastName;
	private final String userId;
	private final String userName;

	public PersonName(String firstName, String middleName, String lastName)
	{
		// A name built this way has no user id or user name, so format never adds the bracketed
		// id.
		this(null, null, firstName, middleName, lastName);
	}

	public PersonName(String userId, String userName, String firstName, String middleName, String lastName)
	{
		this.userId = userId;
		this.userName = userName;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
	}

	/**
	 * The name of the given user, or null where there is no such user.
	 */
	public static PersonName find(Connection con, String userId) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement(SELECT_BY_USER))
		{
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first row is read; any further rows for the same id are ignored.
				if (!rs.next())
					return null;
				// Columns are read by position: 1 is user_id, 5 is login_name as the user name,
				// and 2 to 4 are first, middle and last name. Reordering the SELECT list means
				// changing these indexes.
				return new PersonName(rs.getString(1), rs.getString(5), rs.getString(2), rs.getString(3), rs.getString(4));
			}
		}
	}

	/**
	 * The name of the given user; a user not found gets an empty name with the user id.
	 */
	public static PersonName load(Connection con, String userId) throws SQLException
	{
		PersonName name = find(con, userId);
		// A missing user gets empty names, never null, so format gives "" or, with the user id
		// asked for, just "(id)".
		return name != null ? name : new PersonName(userId, null, "", "", "");
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getMiddleName()
	{
		return middleName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * First and last name, with the middle name between them where there is one.
	 */
	public String getDisplayName()
	{
		return format(false, false);
	}

	/**
	 * The name as text: the first name or only its initial, the middle name, the last name, and
	 * the user id in brackets where asked for and known.
	 */
	public String format(boolean firstInitial, boolean withUserId)
	{
		StringBuilder sb = new StringBuilder();
		if (!isEmpty(firstName))
			sb.append(firstInitial ? firstName.substring(0, 1) + "." : firstName);
		// The middle name is dropped whenever the first name is shortened to its initial.
		if (!firstInitial && !isEmpty(middleName))
			append(sb, middleName);
		if (!isEmpty(lastName))
			append(sb, lastName);
		if (withUserId && !isEmpty(userId))
			append(sb, "(" + userId + ")");
		return sb.toString();
	}

	private static void append(StringBuilder sb, String part)
	{
		// A space goes before a part only when text precedes it, so a missing first name leaves no
		// leading space.
		if (sb.length() > 0)
			sb.append(' ');
		sb.append(part);
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
