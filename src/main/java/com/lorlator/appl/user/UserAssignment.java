package com.lorlator.appl.user;

import com.google.common.base.Optional;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * A user's account record: names, contact details, role, language and time zone, the numbered
 * user attributes, free-form fields and further roles. Stored in the users table shared with the
 * other user types, the numbered fields in user_attributes.
 */
public class UserAssignment implements Serializable
{
	private static final long serialVersionUID = 5926153374203854727L;

	private static final String COLUMNS = "user_id, login_name, first_name, middle_name, last_name, alias, "
		+ "alternate_name, email, display_email, address_line1, fax, role_name, language_id, time_zone, "
		+ "assignment_id, employee_id, self_registered, closed, secondary_roles, status";
	private static final String SELECT_BY_ID = "SELECT " + COLUMNS + " FROM users WHERE user_id = ?";
	private static final String SELECT_BY_LOGIN = "SELECT " + COLUMNS + " FROM users WHERE login_name = ?";
	private static final String SELECT_BY_LOGIN_AND_DOMAIN = "SELECT " + COLUMNS
		+ " FROM users WHERE login_name = ? AND (domain_name = ? OR ? IS NULL)";
	private static final String SELECT_FIELDS = "SELECT attribute_key, attribute_value FROM user_attributes WHERE user_id = ?";
	private static final String UPDATE = "UPDATE users SET login_name = ?, first_name = ?, middle_name = ?, last_name = ?, "
		+ "alias = ?, alternate_name = ?, email = ?, display_email = ?, address_line1 = ?, fax = ?, role_name = ?, "
		+ "language_id = ?, time_zone = ?, assignment_id = ?, employee_id = ?, self_registered = ?, closed = ?, "
		+ "secondary_roles = ? WHERE user_id = ?";
	private static final String INSERT = "INSERT INTO users (login_name, first_name, middle_name, last_name, alias, "
		+ "alternate_name, email, display_email, address_line1, fax, role_name, language_id, time_zone, assignment_id, "
		+ "employee_id, self_registered, closed, secondary_roles, user_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String SAVE_FIELD = "INSERT INTO user_attributes (user_id, attribute_key, attribute_value) VALUES (?, ?, ?) "
		+ "ON DUPLICATE KEY UPDATE attribute_value = VALUES(attribute_value)";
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
	private UserStatus status = UserStatus.ACTIVE;
	private final Map<Integer, String> attributes = new TreeMap<Integer, String>();
	private final Map<Integer, String> attributeExtensions = new TreeMap<Integer, String>();
	private final Map<Integer, String> freeForm = new TreeMap<Integer, String>();
	private final Set<String> subRoles = new LinkedHashSet<String>();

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
		return user == null || (user.closed && !includeClosed) ? null : user;
	}

	public static UserAssignment forUser(ContextManager context, Connection connection, String userId)
	{
		return load(context, connection, userId, false);
	}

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
		return user == null || user.closed ? null : user;
	}

	/**
	 * The account with the given login name in the given sign-in domain (any domain where none
	 * is given), or null.
	 */
	public static UserAssignment find(String loginId, Connection connection, String domain)
	{
		return query(connection, SELECT_BY_LOGIN_AND_DOMAIN, loginId, domain, domain);
	}

	private static UserAssignment query(Connection connection, String sql, String... params)
	{
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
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
		locale = tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
		String zone = rs.getString(14);
		timeZone = zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
		assignmentId = rs.getString(15);
		personId = rs.getString(16);
		selfRegistration = rs.getBoolean(17);
		closed = rs.getBoolean(18);
		subRoles.clear();
		String roles = rs.getString(19);
		if (roles != null)
			for (String each : roles.split(ROLE_SEPARATOR))
				if (!each.trim().isEmpty())
					subRoles.add(each.trim());
		UserStatus stored = UserStatus.fromCode(rs.getInt(20));
		status = stored == null ? UserStatus.ACTIVE : stored;
	}

	private void loadFields(Connection connection) throws SQLException
	{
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
	}

	private void readField(String key, String value)
	{
		Map<Integer, String> fields;
		String number;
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
			if (updated == 0)
			{
				try (PreparedStatement ps = connection.prepareStatement(INSERT))
				{
					bind(ps);
					ps.executeUpdate();
				}
			}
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
		ps.setBoolean(17, closed);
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
		Set<String> names = new LinkedHashSet<String>();
		if (role != null)
			names.add(role);
		names.addAll(subRoles);
		return names;
	}

	public Locale getLocale()
	{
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
		return value == null ? "" : value;
	}

	public void setFreeForm(int index, String value)
	{
		freeForm.put(Integer.valueOf(index), value);
	}

	private static boolean isBlank(String s)
	{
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
}
