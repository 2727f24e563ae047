package com.lorlator.appl.user;

import com.google.common.base.Optional;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.AssignmentManager;
import com.lorlator.core.ContextManager;
import com.lorlator.errors.DeleteException;
import com.lorlator.persistence.DataAccess;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.codec.digest.Crypt;

/**
 * A user's account record: names, contact details, role, language and time zone, the numbered
 * user attributes, free-form fields and further roles. Stored in the users table shared with the
 * other user types, the numbered fields in user_attributes.
 */
public class UserAssignment implements Serializable
{
	private static final long serialVersionUID = 5926153374203854727L;

	/**
	 * read() takes these by position: user_id must stay first (it builds the object), and the
	 * others must keep this order for columns 2 to 20.
	 */
	private static final String COLUMNS = "user_id, login_name, first_name, middle_name, last_name, alias, "
		+ "alternate_name, email, display_email, address_line1, fax, role_name, language_id, time_zone, "
		+ "assignment_id, employee_id, self_registered, closed, secondary_roles, status";
	private static final String SELECT_BY_ID = "SELECT " + COLUMNS + " FROM users WHERE user_id = ?";
	private static final String SELECT_BY_LOGIN = "SELECT " + COLUMNS + " FROM users WHERE login_name = ?";
	private static final String SELECT_BY_LOGIN_AND_DOMAIN = "SELECT " + COLUMNS
		+ " FROM users WHERE login_name = ? AND (domain_name = ? OR ? IS NULL)";
	private static final String SELECT_FIELDS = "SELECT attribute_key, attribute_value FROM user_attributes WHERE user_id = ?";
	/**
	 * Same column order as INSERT, with user_id last, so bind() serves both statements.
	 */
	private static final String UPDATE = "UPDATE users SET login_name = ?, first_name = ?, middle_name = ?, last_name = ?, "
		+ "alias = ?, alternate_name = ?, email = ?, display_email = ?, address_line1 = ?, fax = ?, role_name = ?, "
		+ "language_id = ?, time_zone = ?, assignment_id = ?, employee_id = ?, self_registered = ?, closed = ?, "
		+ "secondary_roles = ? WHERE user_id = ?";
	private static final String INSERT = "INSERT INTO users (login_name, first_name, middle_name, last_name, alias, "
		+ "alternate_name, email, display_email, address_line1, fax, role_name, language_id, time_zone, assignment_id, "
		+ "employee_id, self_registered, closed, secondary_roles, user_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * MySQL upsert: a colliding key rewrites the value instead of failing.
	 */
	private static final String SAVE_FIELD = "INSERT INTO user_attributes (user_id, attribute_key, attribute_value) VALUES (?, ?, ?) "
		+ "ON DUPLICATE KEY UPDATE attribute_value = VALUES(attribute_value)";
	/*
	 * The profile of the account, read and written apart from the columns above: the further
	 * contact details, the address, the job, the organization levels, the dates of the account and
	 * its registration, and its status.
	 */
	private static final String SELECT_PROFILE = "SELECT initials, phone, alternative_email, secondary_email, gender, "
		+ "birth_date, address_line2, city, county, state, postal_code, work_phone, mobile_phone, company, suite, "
		+ "company_suite, organization_name, job_title, department, manager_name, manager_email, supervisor_name, "
		+ "supervisor_email, hire_date, end_date, privileges_until, requested_by, org1, org2, org3, org4, org8, "
		+ "registered_at, registration_org_count, location, manager_id FROM users WHERE user_id = ?";
	/**
	 * COALESCE keeps the stored password when the bound one is null.
	 */
	private static final String UPDATE_PROFILE = "UPDATE users SET initials = ?, phone = ?, alternative_email = ?, "
		+ "secondary_email = ?, gender = ?, birth_date = ?, address_line2 = ?, city = ?, county = ?, state = ?, "
		+ "postal_code = ?, work_phone = ?, mobile_phone = ?, company = ?, suite = ?, company_suite = ?, "
		+ "organization_name = ?, job_title = ?, department = ?, manager_name = ?, manager_email = ?, "
		+ "supervisor_name = ?, supervisor_email = ?, hire_date = ?, end_date = ?, privileges_until = ?, "
		+ "requested_by = ?, org1 = ?, org2 = ?, org3 = ?, org4 = ?, org8 = ?, registered_at = ?, "
		+ "registration_org_count = ?, status = ?, password = COALESCE(?, password) WHERE user_id = ?";
	/**
	 * Closed accounts match too, so their login names count as taken.
	 */
	private static final String SELECT_EXISTS = "SELECT 1 FROM users WHERE login_name = ?";
	private static final String INSERT_AUDIT = "INSERT INTO user_account_audit (user_id, changed_at) VALUES (?, CURRENT_TIMESTAMP)";

	/*
	 * Keys of the user_attributes rows: a numbered attribute under its number, an attribute
	 * extension and a free-form field under their prefix and number.
	 */
	private static final String ATTRIBUTE = "";
	private static final String ATTRIBUTE_EXTENSION = "extension.";
	private static final String FREE_FORM = "freeform.";
	private static final String ROLE_SEPARATOR = ",";

	private String userId;
	private String loginId;
	private String firstName;
	private String middleName;
	private String lastName;
	private String nickname;
	private String preferredName;
	private String email;
	private String displayEmail;
	private String workAddress;
	private String fax;
	private String role;
	private Locale locale;
	private TimeZone timeZone;
	private String assignmentId;
	private String personId;
	private boolean selfRegistration;
	private boolean closed;
	/**
	 * New accounts start active; read() replaces this with the stored status.
	 */
	private UserStatus status = UserStatus.ACTIVE;
	/**
	 * Sorted by number, so saveFields writes rows in ascending order.
	 */
	private final Map<Integer, String> attributes = new TreeMap<Integer, String>();
	private final Map<Integer, String> attributeExtensions = new TreeMap<Integer, String>();
	private final Map<Integer, String> freeForm = new TreeMap<Integer, String>();
	/**
	 * Keeps insertion order and drops duplicates, so the stored list keeps the role order.
	 */
	private final Set<String> subRoles = new LinkedHashSet<String>();
	private String password;
	private String initials;
	private String phone;
	private String alternateEmail;
	private String secondaryEmail;
	private String gender;
	private Timestamp birthDate;
	private String addressLine2;
	private String city;
	private String county;
	private String state;
	private String postalCode;
	private String workPhone;
	private String mobilePhone;
	private String company;
	private String suite;
	private String companySuite;
	private String organizationName;
	private String jobTitle;
	private String department;
	private String managerName;
	private String managerEmail;
	private String supervisorName;
	private String supervisorEmail;
	private Timestamp hireDate;
	private Timestamp expiryDate;
	private Timestamp privilegesUntil;
	private String requestedBy;
	private final Map<Integer, String> orgLevels = new TreeMap<Integer, String>();
	private final RegistrationInfo registrationInfo = new RegistrationInfo();

	public UserAssignment(String userId)
	{
		this.userId = userId;
	}

	/**
	 * The open account of the given user, or null where there is none.
	 */
	public static UserAssignment load(ContextManager context, Connection connection, String userId)
	{
		return load(context, connection, userId, false);
	}

	/**
	 * The account of the given user, or null where there is none; a closed account only where
	 * asked for.
	 */
	public static UserAssignment load(ContextManager context, Connection connection, String userId, boolean includeClosed)
	{
		UserAssignment user = query(connection, SELECT_BY_ID, userId);
		// Closed accounts are filtered after the full load, fields included.
		return user == null || (user.closed && !includeClosed) ? null : user;
	}

	/**
	 * Same as load without closed accounts.
	 */
	public static UserAssignment forUser(ContextManager context, Connection connection, String userId)
	{
		return load(context, connection, userId, false);
	}

	/**
	 * Same as load without closed accounts.
	 */
	public static UserAssignment lookup(ContextManager context, Connection connection, String userId)
	{
		return load(context, connection, userId, false);
	}

	/**
	 * The open account with the given login name, or null where there is none.
	 */
	public static UserAssignment loadByUsername(ContextManager context, Connection connection, String loginId)
	{
		UserAssignment user = query(connection, SELECT_BY_LOGIN, loginId);
		// Closed accounts are never returned here.
		return user == null || user.closed ? null : user;
	}

	/**
	 * The account with the given login name in the given sign-in domain (any domain where none
	 * is given), or null.
	 */
	public static UserAssignment find(String loginId, Connection connection, String domain)
	{
		// The domain fills both placeholders, so null matches every domain. Closed accounts are
		// not filtered. Where several rows match, the first the database returns is used.
		return query(connection, SELECT_BY_LOGIN_AND_DOMAIN, loginId, domain, domain);
	}

	private static UserAssignment query(Connection connection, String sql, String... params)
	{
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			// The row's result set closes before loadFields runs further statements on the same
			// connection.
			UserAssignment user;
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
					return null;
				user = new UserAssignment(rs.getString(1));
				user.read(rs);
			}
			user.loadFields(connection);
			return user;
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void read(ResultSet rs) throws SQLException
	{
		loginId = rs.getString(2);
		firstName = rs.getString(3);
		middleName = rs.getString(4);
		lastName = rs.getString(5);
		nickname = rs.getString(6);
		preferredName = rs.getString(7);
		email = rs.getString(8);
		displayEmail = rs.getString(9);
		workAddress = rs.getString(10);
		fax = rs.getString(11);
		role = rs.getString(12);
		String tag = rs.getString(13);
		// A missing language or zone falls back to the JVM default. An unknown zone id gives GMT
		// (TimeZone behaviour).
		locale = tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
		String zone = rs.getString(14);
		timeZone = zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
		assignmentId = rs.getString(15);
		personId = rs.getString(16);
		selfRegistration = rs.getBoolean(17);
		closed = rs.getBoolean(18);
		// Cleared first so a reload drops roles no longer stored.
		subRoles.clear();
		String roles = rs.getString(19);
		if (roles != null)
			for (String each : roles.split(ROLE_SEPARATOR))
				if (!each.trim().isEmpty())
					subRoles.add(each.trim());
		// getInt yields 0 for NULL. Where fromCode gives null, the account counts as active.
		UserStatus stored = UserStatus.fromCode(rs.getInt(20));
		status = stored == null ? UserStatus.ACTIVE : stored;
	}

	private void loadFields(Connection connection) throws SQLException
	{
		// Cleared first so a reload drops fields removed from the table.
		attributes.clear();
		attributeExtensions.clear();
		freeForm.clear();
		try (PreparedStatement ps = connection.prepareStatement(SELECT_FIELDS))
		{
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					readField(rs.getString(1), rs.getString(2));
			}
		}
		loadProfile(connection);
	}

	private void loadProfile(Connection connection) throws SQLException
	{
		try (PreparedStatement ps = connection.prepareStatement(SELECT_PROFILE))
		{
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				// With no row, the profile fields keep their earlier values.
				if (!rs.next())
					return;
				initials = rs.getString(1);
				phone = rs.getString(2);
				alternateEmail = rs.getString(3);
				secondaryEmail = rs.getString(4);
				gender = rs.getString(5);
				birthDate = rs.getTimestamp(6);
				addressLine2 = rs.getString(7);
				city = rs.getString(8);
				county = rs.getString(9);
				state = rs.getString(10);
				postalCode = rs.getString(11);
				workPhone = rs.getString(12);
				mobilePhone = rs.getString(13);
				company = rs.getString(14);
				suite = rs.getString(15);
				companySuite = rs.getString(16);
				organizationName = rs.getString(17);
				jobTitle = rs.getString(18);
				department = rs.getString(19);
				managerName = rs.getString(20);
				managerEmail = rs.getString(21);
				supervisorName = rs.getString(22);
				supervisorEmail = rs.getString(23);
				hireDate = rs.getTimestamp(24);
				expiryDate = rs.getTimestamp(25);
				privilegesUntil = rs.getTimestamp(26);
				requestedBy = rs.getString(27);
				// Levels 1, 2, 3, 4, 8 sit in columns 28 to 32: level 8 is index 4, column 32.
				// saveProfile uses the same array and must match.
				int[] levels = {1, 2, 3, 4, 8};
				orgLevels.clear();
				for (int i = 0; i < levels.length; i++)
					orgLevels.put(Integer.valueOf(levels[i]), rs.getString(28 + i));
				registrationInfo.registeredAt = rs.getTimestamp(33);
				// getInt yields 0 for a NULL count.
				registrationInfo.organizationCount = rs.getInt(34);
				// location and manager_id are read here; UPDATE_PROFILE does not write them.
				location = rs.getString(35);
				managerId = rs.getString(36);
			}
		}
	}

	private void saveProfile(Connection connection) throws SQLException
	{
		// Positions follow UPDATE_PROFILE: 1-5 text, 6 birth date, 7-23 the 17 texts, 24-26 dates,
		// 27 requester, 28-32 org levels, 33-34 registration, 35 status, 36 password, 37 user id.
		try (PreparedStatement ps = connection.prepareStatement(UPDATE_PROFILE))
		{
			String[] texts = {initials, phone, alternateEmail, secondaryEmail, gender};
			for (int i = 0; i < texts.length; i++)
				ps.setString(1 + i, texts[i]);
			ps.setTimestamp(6, birthDate);
			texts = new String[] {addressLine2, city, county, state, postalCode, workPhone, mobilePhone, company, suite,
				companySuite, organizationName, jobTitle, department, managerName, managerEmail, supervisorName,
				supervisorEmail};
			for (int i = 0; i < texts.length; i++)
				ps.setString(7 + i, texts[i]);
			ps.setTimestamp(24, hireDate);
			ps.setTimestamp(25, expiryDate);
			ps.setTimestamp(26, privilegesUntil);
			ps.setString(27, requestedBy);
			int[] levels = {1, 2, 3, 4, 8};
			for (int i = 0; i < levels.length; i++)
				ps.setString(28 + i, orgLevels.get(Integer.valueOf(levels[i])));
			ps.setTimestamp(33, registrationInfo.registeredAt);
			ps.setInt(34, registrationInfo.organizationCount);
			ps.setInt(35, status.getCode());
			// Null keeps the stored password through the COALESCE.
			ps.setString(36, password);
			ps.setString(37, userId);
			ps.executeUpdate();
		}
	}

	private void readField(String key, String value)
	{
		Map<Integer, String> fields;
		String number;
		// "freeform.12" goes to freeForm under 12. A key without a known prefix is taken whole as
		// the number.
		if (key.startsWith(ATTRIBUTE_EXTENSION))
		{
			fields = attributeExtensions;
			number = key.substring(ATTRIBUTE_EXTENSION.length());
		}
		else if (key.startsWith(FREE_FORM))
		{
			fields = freeForm;
			number = key.substring(FREE_FORM.length());
		}
		else
		{
			fields = attributes;
			number = key;
		}
		try
		{
			// A non-numeric number, such as "extension.x", is dropped by the catch below.
			fields.put(Integer.valueOf(number), value);
		}
		catch (NumberFormatException e)
		{
			// a key of another kind of attribute: not one of the numbered fields
		}
	}

	/**
	 * Reads the account again from the database.
	 */
	public void reload(ContextManager context, Connection connection)
	{
		try (PreparedStatement ps = connection.prepareStatement(SELECT_BY_ID))
		{
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				// When the row is gone, the object is left as it was. Closed accounts are reloaded
				// too.
				if (!rs.next())
					return;
				read(rs);
			}
			loadFields(connection);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the account, inserting it where it is new; its attributes and free-form fields too
	 * where saveFields is set, and an audit row where audit is set.
	 */
	public void save(ContextManager context, Connection connection, boolean audit, boolean saveFields)
	{
		try
		{
			int updated;
			try (PreparedStatement ps = connection.prepareStatement(UPDATE))
			{
				bind(ps);
				updated = ps.executeUpdate();
			}
			// No row updated is taken as a new account and inserted with the same binding.
			if (updated == 0)
			{
				try (PreparedStatement ps = connection.prepareStatement(INSERT))
				{
					bind(ps);
					ps.executeUpdate();
				}
			}
			// Runs after the insert because the profile is written by UPDATE and needs the row.
			saveProfile(connection);
			// Only upserts: a field removed from the maps keeps its stored row.
			if (saveFields)
				saveFields(connection);
			if (audit)
			{
				try (PreparedStatement ps = connection.prepareStatement(INSERT_AUDIT))
				{
					ps.setString(1, userId);
					ps.executeUpdate();
				}
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void bind(PreparedStatement ps) throws SQLException
	{
		ps.setString(1, loginId);
		ps.setString(2, firstName);
		ps.setString(3, middleName);
		ps.setString(4, lastName);
		ps.setString(5, nickname);
		ps.setString(6, preferredName);
		ps.setString(7, email);
		ps.setString(8, displayEmail);
		ps.setString(9, workAddress);
		ps.setString(10, fax);
		ps.setString(11, role);
		ps.setString(12, locale == null ? null : locale.toLanguageTag());
		ps.setString(13, timeZone == null ? null : timeZone.getID());
		ps.setString(14, assignmentId);
		ps.setString(15, personId);
		ps.setBoolean(16, selfRegistration);
		// Status is not in UPDATE or INSERT; saveProfile writes it.
		ps.setBoolean(17, closed);
		// An empty role set is stored as an empty text, which read() turns back into no roles.
		ps.setString(18, String.join(ROLE_SEPARATOR, subRoles));
		ps.setString(19, userId);
	}

	private void saveFields(Connection connection) throws SQLException
	{
		try (PreparedStatement ps = connection.prepareStatement(SAVE_FIELD))
		{
			addFields(ps, ATTRIBUTE, attributes);
			addFields(ps, ATTRIBUTE_EXTENSION, attributeExtensions);
			addFields(ps, FREE_FORM, freeForm);
			ps.executeBatch();
		}
	}

	private void addFields(PreparedStatement ps, String prefix, Map<Integer, String> values) throws SQLException
	{
		for (Map.Entry<Integer, String> e : values.entrySet())
		{
			ps.setString(1, userId);
			// The prefix plus number gives the same key readField parses back.
			ps.setString(2, prefix + e.getKey());
			ps.setString(3, e.getValue());
			ps.addBatch();
		}
	}

	public String getUserId()
	{
		return userId;
	}

	public String getId()
	{
		return userId;
	}

	public String getUserID()
	{
		return userId;
	}

	public String getKey()
	{
		return userId;
	}

	public String getUid()
	{
		return userId;
	}

	public String getLoginId()
	{
		return loginId;
	}

	public String getUsername()
	{
		return loginId;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getMiddleName()
	{
		return middleName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getAlias()
	{
		return nickname;
	}

	public Optional<String> getPreferredName()
	{
		// Blank counts as absent, so callers never get an empty or whitespace-only name.
		return Optional.fromNullable(isBlank(preferredName) ? null : preferredName);
	}

	public PersonName getPersonName()
	{
		return new PersonName(userId, loginId, firstName, middleName, lastName);
	}

	/**
	 * First, middle and last name.
	 */
	public String getDisplayName()
	{
		return getPersonName().getDisplayName();
	}

	/**
	 * Last name, then the first name.
	 */
	public String getName()
	{
		// Last name, comma, first name; either alone when the other is blank; empty when both are.
		StringBuilder sb = new StringBuilder();
		if (!isBlank(lastName))
			sb.append(lastName);
		if (!isBlank(firstName))
			sb.append(sb.length() > 0 ? ", " : "").append(firstName);
		return sb.toString();
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	/**
	 * The address shown to others: the display address where one is set, else the e-mail.
	 */
	public String getDisplayEmail()
	{
		return isBlank(displayEmail) ? email : displayEmail;
	}

	public String getWorkAddress()
	{
		return workAddress;
	}

	public String getFax()
	{
		return fax;
	}

	public String getRole()
	{
		return role;
	}

	public void setRole(String role)
	{
		this.role = role;
	}

	public String getRoleName()
	{
		return role;
	}

	/**
	 * The user's further roles, beside the main one.
	 */
	public Set<String> getSubRoleNames()
	{
		// A copy, so callers can't change the stored roles.
		return new LinkedHashSet<String>(subRoles);
	}

	/**
	 * The roles the user holds from an outside identity provider beside the main one: the further roles.
	 */
	public Set<String> getExternalRoles()
	{
		return getSubRoleNames();
	}

	public void setExternalRoles(Set<String> roles)
	{
		// Replaces all further roles. A null set throws from addAll.
		subRoles.clear();
		subRoles.addAll(roles);
	}

	/**
	 * The state of the account.
	 */
	public UserStatus getStatus()
	{
		return status;
	}

	public void setStatus(final UserStatus status)
	{
		this.status = status;
	}

	/**
	 * The main role and the further roles.
	 */
	public Set<String> getRoleNames()
	{
		// The main role comes first; a further role equal to it appears once.
		Set<String> names = new LinkedHashSet<String>();
		if (role != null)
			names.add(role);
		names.addAll(subRoles);
		return names;
	}

	public Locale getLocale()
	{
		// Null only on accounts not read from the database, since read() already defaults.
		return locale == null ? Locale.getDefault() : locale;
	}

	public TimeZone getTimeZone()
	{
		return timeZone == null ? TimeZone.getDefault() : timeZone;
	}

	public String getAssignmentId()
	{
		return assignmentId;
	}

	public String getPersonId()
	{
		return personId;
	}

	public void setSelfRegistration(boolean selfRegistration)
	{
		this.selfRegistration = selfRegistration;
	}

	/**
	 * The value of the numbered user attribute, or null where it is not set.
	 */
	public String getAttribute(int index)
	{
		return attributes.get(Integer.valueOf(index));
	}

	public String getAttributeValue(int index)
	{
		return getAttribute(index);
	}

	public void setAttribute(int index, String value)
	{
		attributes.put(Integer.valueOf(index), value);
	}

	public String getAttributeExtension(int index)
	{
		return attributeExtensions.get(Integer.valueOf(index));
	}

	/**
	 * The numbered free-form field, empty where it is not set.
	 */
	public String getFreeForm(int index)
	{
		String value = freeForm.get(Integer.valueOf(index));
		// Unlike getAttribute, unset gives an empty text, not null.
		return value == null ? "" : value;
	}

	public void setFreeForm(int index, String value)
	{
		freeForm.put(Integer.valueOf(index), value);
	}

	/** Whether an account with the given login name stands. */
	public static boolean exists(Connection connection, String loginName)
	{
		try (PreparedStatement ps = connection.prepareStatement(SELECT_EXISTS))
		{
			ps.setString(1, loginName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether a login name may not be taken: a blank one, or one of the site's reserved names
	 * (the setting "rejectedLoginNames", separated by commas).
	 */
	public static boolean isLoginNameRejected(ContextSettings settings, String loginName)
	{
		if (isBlank(loginName))
			return true;
		for (String reserved : settings.getProperty("rejectedLoginNames", "").split(ROLE_SEPARATOR))
			if (reserved.trim().equalsIgnoreCase(loginName.trim()))
				return true;
		return false;
	}

	/**
	 * A new account with the given login name and password, copied from the template account:
	 * its role, language, time zone, organization levels, attributes and free-form fields. Null
	 * where there is no template.
	 */
	public static UserAssignment createFromTemplate(Connection connection, UserAssignment template, String loginName,
		String password, boolean noPassword, boolean save)
	{
		if (template == null)
			return null;
		// The login name is used as the user id too.
		UserAssignment user = new UserAssignment(loginName);
		user.loginId = loginName;
		// crypt(3) form with a random salt, so equal passwords give different hashes. With
		// noPassword, null leaves the column as the insert left it.
		user.password = noPassword ? null : Crypt.crypt(password);
		user.role = template.role;
		user.locale = template.locale;
		user.timeZone = template.timeZone;
		// Maps and roles are copied entry by entry; later changes to the template don't reach this
		// account. Names, contact details, profile and registration are not copied.
		user.subRoles.addAll(template.subRoles);
		user.orgLevels.putAll(template.orgLevels);
		user.attributes.putAll(template.attributes);
		user.attributeExtensions.putAll(template.attributeExtensions);
		user.freeForm.putAll(template.freeForm);
		if (save)
			user.save(null, connection, false, true);
		return user;
	}

	/**
	 * Makes the account active and saves it. The account of a closed user can not be made active.
	 */
	public void activate(ContextManager context, Connection connection, String templateUserId, String adminEmail,
		AssignmentManager assignments, DataAccess access, ESignatureHelper signature, boolean audit, boolean saveFields,
		boolean notify, boolean force, Optional<String> reason) throws DeleteException
	{
		// Checked before any change, so a closed account is neither altered nor saved.
		if (closed)
			throw new DeleteException(userId);
		status = UserStatus.ACTIVE;
		save(context, connection, audit, saveFields);
	}

	public String getLoginName()
	{
		return loginId;
	}

	public void setLoginName(String loginName)
	{
		this.loginId = loginName;
	}

	/** Sets the password as stored (crypt(3) form); null keeps the stored one. */
	void setPassword(String password)
	{
		this.password = password;
	}

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public void setWorkAddress(String workAddress)
	{
		this.workAddress = workAddress;
	}

	public void setFax(String fax)
	{
		this.fax = fax;
	}

	public String getInitials()
	{
		return initials;
	}

	public String getPhone()
	{
		return phone;
	}

	public Gender getGender()
	{
		return Gender.parse(gender);
	}

	/** Sets the gender; setting none keeps a stored text that is no gender code. */
	public void setGender(Gender gender)
	{
		// && binds before ||. Null changes nothing. UNSPECIFIED over a stored text that parses as
		// UNSPECIFIED keeps that text. Any other value is stored as its toString().
		if (gender == null || gender == Gender.UNSPECIFIED && Gender.parse(this.gender) == Gender.UNSPECIFIED)
			return;
		this.gender = gender.toString();
	}

	public Timestamp getBirthDate()
	{
		return birthDate;
	}

	public String getAlternateEmail()
	{
		return alternateEmail;
	}

	public void setAlternateEmail(String alternateEmail)
	{
		this.alternateEmail = alternateEmail;
	}

	public String getSecondaryEmail()
	{
		return secondaryEmail;
	}

	public void setSecondaryEmail(String secondaryEmail)
	{
		this.secondaryEmail = secondaryEmail;
	}

	public String getOrganizationName()
	{
		return organizationName;
	}

	public void setOrganizationName(String organizationName)
	{
		this.organizationName = organizationName;
	}

	public String getSuite()
	{
		return suite;
	}

	public void setSuite(String suite)
	{
		this.suite = suite;
	}

	public String getCompany()
	{
		return company;
	}

	public String getCity()
	{
		return city;
	}

	public String getAddress2()
	{
		return addressLine2;
	}

	public String getCompanySuite()
	{
		return companySuite;
	}

	public void setCompanySuite(String companySuite)
	{
		this.companySuite = companySuite;
	}

	/** The postal code of the address. */
	public String getZip()
	{
		return postalCode;
	}

	public void setZip(String zip)
	{
		this.postalCode = zip;
	}

	/** The name of the user's supervisor. */
	public String getSupervisor()
	{
		return supervisorName;
	}

	public void setSupervisor(String supervisor)
	{
		this.supervisorName = supervisor;
	}

	public String getSupervisorName()
	{
		return supervisorName;
	}

	public String getSupervisorEmail()
	{
		return supervisorEmail;
	}

	public String getEmployeeNumber()
	{
		return personId;
	}

	public String getJobTitle()
	{
		return jobTitle;
	}

	public String getDepartment()
	{
		return department;
	}

	public String getManagerName()
	{
		return managerName;
	}

	public String getManagerEmail()
	{
		return managerEmail;
	}

	public Timestamp getHireDate()
	{
		return hireDate;
	}

	/** The last day of the account; null for none. */
	public Timestamp getExpiryDate()
	{
		return expiryDate;
	}

	public void setExpiryDate(Timestamp expiryDate)
	{
		this.expiryDate = expiryDate;
	}

	/** Until when the user keeps his privileges; null for no end. */
	public Timestamp getPrivilegesUntil()
	{
		return privilegesUntil;
	}

	public void setPrivilegesUntil(Timestamp privilegesUntil)
	{
		this.privilegesUntil = privilegesUntil;
	}

	/** The user who asked for the account. */
	public String getRequestedBy()
	{
		return requestedBy;
	}

	public void setRequestedBy(String requestedBy)
	{
		this.requestedBy = requestedBy;
	}

	/** The user's value at the organization level (1 to 4, 8); null where none is set. */
	public String getOrgLevelValue(int level)
	{
		return orgLevels.get(Integer.valueOf(level));
	}

	public Address getAddress()
	{
		return new Address();
	}

	public ProfileFields getProfileFields()
	{
		// A live view each call; it reads and writes this account's free-form map.
		return new ProfileFields();
	}

	public RegistrationInfo getRegistrationInfo()
	{
		// The same instance each call; its setters change what saveProfile writes.
		return registrationInfo;
	}

	/** The user's address, as the registration form shows it. */
	public final class Address
	{
		public String getLine1()
		{
			return workAddress;
		}

		public String getLine2()
		{
			return addressLine2;
		}

		public String getCity()
		{
			return city;
		}

		public String getCounty()
		{
			return county;
		}

		public String getState()
		{
			return state;
		}

		public String getPostalCode()
		{
			return postalCode;
		}

		public String getPhone()
		{
			return workPhone;
		}

		public String getFax()
		{
			return fax;
		}

		public String getMobile()
		{
			return mobilePhone;
		}

		public String getCompany()
		{
			return company;
		}

		public String getDepartment()
		{
			return department;
		}

		public String getSecondaryEmail()
		{
			return secondaryEmail;
		}

		public String getOrganizationName()
		{
			return organizationName;
		}
	}

	/** The free-form fields from 11 on, under their numbers; stored as the other free-form fields. */
	public final class ProfileFields
	{
		public String getFreeForm11()
		{
			return getFreeForm(11);
		}

		public void setFreeForm11(String value)
		{
			setFreeForm(11, value);
		}

		public String getFreeForm12()
		{
			return getFreeForm(12);
		}

		public void setFreeForm12(String value)
		{
			setFreeForm(12, value);
		}

		public String getFreeForm13()
		{
			return getFreeForm(13);
		}

		public void setFreeForm13(String value)
		{
			setFreeForm(13, value);
		}

		public String getFreeForm14()
		{
			return getFreeForm(14);
		}

		public void setFreeForm14(String value)
		{
			setFreeForm(14, value);
		}

		public String getFreeForm16()
		{
			return getFreeForm(16);
		}

		public void setFreeForm16(String value)
		{
			setFreeForm(16, value);
		}

		public String getFreeForm17()
		{
			return getFreeForm(17);
		}

		public void setFreeForm17(String value)
		{
			setFreeForm(17, value);
		}

		public String getFreeForm20()
		{
			return getFreeForm(20);
		}

		public void setFreeForm20(String value)
		{
			setFreeForm(20, value);
		}

		public String getFreeForm21()
		{
			return getFreeForm(21);
		}

		public void setFreeForm21(String value)
		{
			setFreeForm(21, value);
		}

		public String getFreeForm22()
		{
			return getFreeForm(22);
		}

		public void setFreeForm22(String value)
		{
			setFreeForm(22, value);
		}

		public String getFreeForm23()
		{
			return getFreeForm(23);
		}

		public void setFreeForm23(String value)
		{
			setFreeForm(23, value);
		}
	}

	/** The state of the user's self-registration: when it was made, how many organizations were chosen. */
	public static final class RegistrationInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private Timestamp registeredAt;
		/**
		 * Stored as NULL-to-0, so 0 means none chosen or not recorded.
		 */
		private int organizationCount;

		public Timestamp getRegisteredAt()
		{
			return registeredAt;
		}

		public void setRegisteredAt(Timestamp registeredAt)
		{
			this.registeredAt = registeredAt;
		}

		public int getOrganizationCount()
		{
			return organizationCount;
		}

		public void setOrganizationCount(int organizationCount)
		{
			this.organizationCount = organizationCount;
		}
	}

	private static boolean isBlank(String s)
	{
		// Whitespace-only counts as blank.
		return s == null || s.trim().isEmpty();
	}

	/** The enrollments in the given course, to look one up by its transcript id. */
	public static CourseEnrollments forCourse(ContextManager context, Connection connection, String courseId)
	{
		return new CourseEnrollments(courseId);
	}

	/**
	 * The enrollments in one course (transcripts), with the course's withdrawal rule.
	 */
	public static final class CourseEnrollments
	{
		private final String courseId;

		CourseEnrollments(String courseId)
		{
			this.courseId = courseId;
		}

		/** The same enrollments within the given scope (the application keeps one scope). */
		public CourseEnrollments withScope(ContextManager context, com.lorlator.core.ContextScope scope)
		{
			return this;
		}

		/** The enrollment of the given transcript id in the course, null when there is none. */
		public com.lorlator.appl.course.CourseEnrollment findEnrollment(Connection connection, String transcriptId, java.util.ResourceBundle bundle) throws SQLException
		{
			com.lorlator.appl.transcript.Enrollment2 record = new com.lorlator.dao.transcript.EnrollmentDao(connection).findByID(transcriptId);
			// A null course id accepts an enrollment of any course. A record of another course
			// gives null.
			if (record == null || (courseId != null && !courseId.equals(record.getCourseId())))
			{
				return null;
			}
			com.lorlator.appl.course.CourseEnrollment enrollment = new com.lorlator.appl.course.CourseEnrollment();
			enrollment.setKey(transcriptId);
			enrollment.setCourseId(record.getCourseId());
			enrollment.setCourseStatus(record.getStatus());
			enrollment.courseKey = record.getCourseId();
			enrollment.masterEnrollment = record;
			enrollment.navPage = com.lorlator.appl.allocation.Module.ROOT;
			try (PreparedStatement ps = connection.prepareStatement("SELECT withdrawal_immediate FROM courses WHERE course_id = ?"))
			{
				ps.setString(1, record.getCourseId());
				try (ResultSet rs = ps.executeQuery())
				{
					// With no course row, the withdrawal rule is built with false.
					enrollment.setWithdrawalRule(new com.lorlator.appl.course.WithdrawalRule(rs.next() && rs.getBoolean(1)));
				}
			}
			return enrollment;
		}
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void setClosed(boolean closed)
	{
		this.closed = closed;
	}

	/** The tracker that finds the course attempts in a transcript. */
	public com.lorlator.appl.course.AttemptTracker getAttemptTracker()
	{
		return new com.lorlator.appl.course.AttemptTracker(null, null);
	}

	/** The rule deciding whether this account may be edited. */
	public EditRule getEditRule(ContextManager context, String courseOptions)
	{
		return new EditRule(userId);
	}

	/** Where the user works and the id of the user's manager (users.location, users.manager_id). */
	private String location;
	private String managerId;

	public String getLocation()
	{
		return location;
	}

	public String getManagerId()
	{
		return managerId;
	}

	/** First, middle and last name. */
	public String getFullName()
	{
		return getDisplayName();
	}

	/** "(?,?,...)": the list of count placeholders of an IN condition. */
	public static String inList(int count)
	{
		return "(" + com.lorlator.dao.Placeholders.repeat("?", count) + ")";
	}

	/** The condition that the users (of the table alias given; unqualified when blank) are active: their account is not closed. */
	public static String activeFilter(String alias)
	{
		// Alias "u" gives "u.closed = 0"; null or empty gives "closed = 0".
		return (alias == null || alias.isEmpty() ? "" : alias + ".") + "closed = 0";
	}

	/** The ids assignments may name the user by: its own, its organization's and its primary group's. */
	public static java.util.List<String> findLinkedIds(Connection connection, String userId)
	{
		java.util.List<String> ids = new java.util.ArrayList<String>();
		// The user's own id always comes first. An unknown user yields just that id; null
		// organization or group ids are left out.
		ids.add(userId);
		try (PreparedStatement ps = connection.prepareStatement("SELECT organization_id, primary_group FROM users WHERE user_id = ?"))
		{
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					for (int i = 1; i <= 2; i++)
					{
						if (rs.getString(i) != null)
						{
							ids.add(rs.getString(i));
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("The linked ids of user " + userId + " can't be read", e);
		}
		return ids;
	}

	/**
	 * Writes the user's contact link under the given title: his name, linked to his e-mail address
	 * where he has one.
	 */
	public void renderLinks(com.lorlator.transaction.TransactionContext context, StringBuilder out, String title)
	{
		final com.google.common.escape.Escaper html = com.google.common.html.HtmlEscapers.htmlEscaper();
		// Title, name and address are HTML-escaped; a null title gives an empty heading.
		out.append("<div class=\"userLinks\"><h3>").append(html.escape(title == null ? "" : title)).append("</h3>");
		final String name = html.escape(getFullName() == null ? "" : getFullName());
		// Without an e-mail address, the name is written as plain text without a link.
		if (getEmail() == null || getEmail().isEmpty())
		{
			out.append(name);
		}
		else
		{
			out.append("<a href=\"mailto:").append(html.escape(getEmail())).append("\">").append(name).append("</a>");
		}
		out.append("</div>");
	}
}
