package com.lorlator.appl.user.name;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The name of a user: user id, given, middle and family name.
 */
public class UserName implements Serializable {
	private static final long serialVersionUID = 4406937722367045214L;

	/** The name of nobody: no id and empty names. */
	public static final UserName NONE = new UserName("", "", "");

	private static final String SELECT_BY_ID = "SELECT user_id, first_name, last_name, middle_name FROM users WHERE user_id = ?";

	final String userId;
	final String givenName;
	final String familyName;
	final String middleName;

	/** Sort keys: family, given, middle name. */
	final String primaryKey;
	final String secondaryKey;
	final String tertiaryKey;

	/** The name to sort by: family, given and middle name. */
	public final String sortName;

	private String displayMiddleName;

	public UserName(final String userId, final String givenName, final String familyName) {
		this(userId, givenName, familyName, "");
	}

	public UserName(final String userId, final String givenName, final String familyName, final String middleName) {
		this.userId = userId;
		// Null parts become empty, so format, join and the sort keys never see null; only userId
		// may stay null.
		this.givenName = nonNull(givenName);
		this.familyName = nonNull(familyName);
		this.middleName = nonNull(middleName);
		// The displayed middle name starts as the stored one. setMiddleName changes only this
		// copy, while sortName, the sort keys, equals and hashCode keep the constructor's middle
		// name.
		this.displayMiddleName = this.middleName;
		this.primaryKey = this.familyName;
		this.secondaryKey = this.givenName;
		this.tertiaryKey = this.middleName;
		// Family "Smith" and given "Ann" give "Smith, Ann"; a middle name "B" makes it "Smith, Ann
		// B".
		this.sortName = this.familyName + ", " + this.givenName + (this.middleName.isEmpty() ? "" : " " + this.middleName);
	}

	private static String nonNull(final String s) {
		return s == null ? "" : s;
	}

	/**
	 * The name of the user, or null where there is no such user.
	 */
	public static UserName find(final Connection connection, final String userId) {
		try (PreparedStatement ps = connection.prepareStatement(SELECT_BY_ID)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// The SELECT lists last name before middle name, matching the argument order of
				// the four-argument constructor.
				return rs.next() ? new UserName(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null;
			}
		} catch (SQLException e) {
			// SQLException is rethrown unchecked, so callers of find and both load methods need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The name of the user; a user not found gets empty names with its id.
	 */
	public static UserName load(final Connection connection, final String userId) {
		final UserName name = find(connection, userId);
		// A missing user keeps its id with empty names, so the result is never null.
		return name != null ? name : new UserName(userId, "", "");
	}

	public static UserName lookup(final Connection connection, final String userId) {
		return load(connection, userId);
	}

	/**
	 * The names of the given users by user id; users not found are left out unless
	 * withMissing, when they get empty names.
	 */
	public static Map<String, UserName> load(final Connection connection, final Set<String> userIds, final boolean withMissing) {
		final Map<String, UserName> names = new HashMap<String, UserName>();
		// There is one query per id, and an empty set gives an empty map.
		for (String userId : userIds) {
			final UserName name = find(connection, userId);
			if (name != null) {
				names.put(userId, name);
			} else if (withMissing) {
				names.put(userId, new UserName(userId, "", ""));
			}
		}
		return names;
	}

	public static Map<String, UserName> loadAll(final Connection connection, final Set<String> userIds, final boolean showFamilyNameFirst) {
		return load(connection, userIds, true);
	}

	public String getUserId() {
		return userId;
	}

	public String getId() {
		return userId;
	}

	public String getUserKey() {
		return userId;
	}

	public String getUserName() {
		return userId;
	}

	public String getFirstName() {
		return givenName;
	}

	public String getLastName() {
		return familyName;
	}

	public String getMiddleName() {
		return displayMiddleName;
	}

	public void setMiddleName(final String middleName) {
		this.displayMiddleName = nonNull(middleName);
	}

	public String getName() {
		return format(false, true);
	}

	public String getDisplayName() {
		return format(false, true);
	}

	/**
	 * The name as text: "Family, Given Middle" with the family name first, else "Given Middle Family".
	 */
	public String format(final boolean familyNameFirst, final boolean withMiddleName) {
		// With withMiddleName false the middle name is left out, including one set through
		// setMiddleName.
		final String middle = withMiddleName ? displayMiddleName : "";
		final StringBuilder sb = new StringBuilder();
		if (familyNameFirst) {
			sb.append(familyName);
			final String rest = join(givenName, middle);
			if (!rest.isEmpty()) {
				// The comma appears only after a nonempty family name. Family "" with given "Ann"
				// gives "Ann"; family "Smith" with nothing else gives "Smith".
				sb.append(sb.length() > 0 ? ", " : "").append(rest);
			}
		} else {
			// join skips empty parts, so there are no doubled or edge spaces: given "Ann", no
			// middle name and family "Smith" give "Ann Smith".
			sb.append(join(join(givenName, middle), familyName));
		}
		return sb.toString();
	}

	private static String join(final String a, final String b) {
		if (a.isEmpty()) {
			return b;
		}
		return b.isEmpty() ? a : a + " " + b;
	}

	/**
	 * The user id as shown to others.
	 */
	public String displayId() {
		return nonNull(userId);
	}

	/**
	 * The user id for display; a secure format shows only its last four characters.
	 */
	String formatPid(final boolean secure, final NameFormat format) {
		final String id = displayId();
		// An id of four characters or fewer is shown whole even in secure form.
		if (!secure || id.length() <= 4) {
			return id;
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < id.length() - 4; i++) {
			sb.append('*');
		}
		// One star for each hidden character, so "1234567" gives "***4567".
		return sb.append(id.substring(id.length() - 4)).toString();
	}

	String formatWithPid(final boolean familyNameFirst, final boolean secure, final NameFormat format) {
		final String id = displayId();
		final String name = format(familyNameFirst, true);
		// There are no brackets when the id is null or empty.
		return id.isEmpty() ? name : name + " (" + id + ")";
	}

	String formatWithPidSecure(final boolean familyNameFirst, final boolean secure, final NameFormat format) {
		final String id = formatPid(true, format);
		final String name = format(familyNameFirst, true);
		return id.isEmpty() ? name : name + " (" + id + ")";
	}

	String formatTooltip(final boolean familyNameFirst, final boolean secure, final ResourceBundle labels, final NameFormat format) {
		return secure ? formatWithPidSecure(familyNameFirst, secure, format) : formatWithPid(familyNameFirst, secure, format);
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof UserName)) {
			return false;
		}
		final UserName other = (UserName) o;
		// A null id equals an empty id because both go through nonNull; hashCode does the same, so
		// equal names hash alike.
		return nonNull(userId).equals(nonNull(other.userId)) && givenName.equals(other.givenName)
				&& familyName.equals(other.familyName) && middleName.equals(other.middleName);
	}

	@Override
	public int hashCode() {
		return ((nonNull(userId).hashCode() * 31 + givenName.hashCode()) * 31 + familyName.hashCode()) * 31 + middleName.hashCode();
	}

	@Override
	public String toString() {
		return format(false, true);
	}
}
