/*
 * Holds one row of the users table plus the user's named attributes from user_attributes, and maps
 * that row in both directions. read fills every field from a SELECT of COLUMNS and then reloads
 * the named attributes. save writes the fields back by binding rowValues position for position
 * against the same column list. The stored flag, set by a successful read or save, decides whether
 * save updates at once or first checks the table before inserting. Many accessors are aliases over
 * the same fields, the Address, HrProfile and Demographics holders group columns of the same row,
 * and further helpers build related views from the loaded ids.
 */
package com.lorlator.appl.user;

import com.google.common.base.Optional;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * A user of the system as stored in the users table: name, contact and work details,
 * role, organization attributes and account state.
 */
public class User {

	private static int controlFlag;
	private static int loopFlag;

	/**
	 * This column list is shared by the SELECT in read and by both statements of save, which
	 * splits it on commas to name each column. Its order must match the value order of rowValues
	 * exactly, and user_id must stay first, because updates skip index 0 and bind it in the WHERE
	 * clause instead.
	 */
	private static final String COLUMNS = "user_id, login_name, first_name, middle_name, last_name, alternate_name, email, "
			+ "alternative_email, phone, phone_extension, home_phone, work_phone, initials, job_title, department, division, "
			+ "location, employee_id, company, employment_type, business_unit, cost_center, team, position, salutation, "
			+ "manager_id, manager_name, manager_email, supervisor_name, supervisor_email, appraiser_id, appraiser_email, "
			+ "hr_manager, hr_manager_email, organization_id, role_name, primary_role, secondary_roles, user_type, "
			+ "access_level, language_id, time_zone, date_format, password, status, birth_date, hire_date, start_date, "
			+ "last_login, password_changed_at, created, mailbox, exchange_server, exchange_user_name, "
			+ "custom1, custom2, custom3, custom4, custom5, "
			+ "org1, org2, org3, org4, org5, updated_by, program_id, alias, code, "
			+ "address_line1, address_line2, city, state, postal_code, country, fax, website, region, mobile_phone, "
			+ "return_date, consultant, tax_location, full_or_part, regular_or_temp, employment_status, hr_language, "
			+ "end_date, self_registered, contact_method, contact_date, primary_group, assignment_id, "
			+ "age_group, marital_status, education, occupation, gender, industry, income, interest, referral_source, home_region";

	/**
	 * This is the count of the numbered custom and org columns. It sizes both arrays, drives the
	 * readRow loop and bounds the 1-based index checks of the attribute and organization getters
	 * and setters.
	 */
	private static final int ATTRIBUTE_COUNT = 5;

	private String userId;
	private String login;
	private String firstName;
	private String middleName;
	private String lastName;
	private String secondaryName;
	private String email;
	private String alternativeEmail;
	private String phone;
	private String phoneExtension;
	private String homePhone;
	private String workPhone;
	private String initials;
	private String jobTitle;
	private String department;
	private String division;
	private String location;
	private String employeeId;
	private String employer;
	private String employmentType;
	private String businessUnit;
	private String costCenter;
	private String team;
	private String position;
	private String salutation;
	private String managerId;
	private String managerName;
	private String managerEmail;
	private String supervisorName;
	private String supervisorEmail;
	private String appraiserId;
	private String appraiserEmail;
	private String hrManager;
	private String hrManagerEmail;
	private String organizationId;
	private String roleName;
	private String primaryRole;
	/**
	 * An ordered set keeps roles in their stored order when save joins them back with commas.
	 */
	private Set<String> secondaryRoles = new LinkedHashSet<String>();
	private String userType;
	private int accessLevel;
	/**
	 * These are server defaults until a row is read; readRow replaces them with the user's
	 * language and zone and falls back to the defaults when those are missing.
	 */
	private Locale locale = Locale.getDefault();
	/**
	 * True when the stored language_id was null or empty, meaning the locale is the server default
	 * and not the user's choice; Profile.getLanguageMode reports it.
	 */
	private boolean automaticLanguage;
	private TimeZone timeZone = TimeZone.getDefault();
	private String dateFormat;
	private String password;
	/**
	 * A new user starts as ACTIVE; readRow overwrites this from the status column.
	 */
	private UserStatus status = UserStatus.ACTIVE;
	private Instant birthDate;
	private Instant hireDate;
	private Timestamp startDate;
	private Timestamp lastLoginTime;
	private Instant passwordChangedAt;
	private Timestamp created;
	private Instant endDate;
	private boolean selfRegistered;
	private String contactMethod;
	private Timestamp contactDate;
	private String mailbox;
	private String exchangeServer;
	private String exchangeUserName;
	/**
	 * Slot i holds column custom(i+1).
	 */
	private final String[] attributes = new String[ATTRIBUTE_COUNT];
	/**
	 * Slot i holds column org(i+1).
	 */
	private final String[] organizationValues = new String[ATTRIBUTE_COUNT];
	private String updaterId;
	private String programId;
	private String alias;
	private String code;
	private Set<String> aliases = new HashSet<String>();
	private List<String> grants = new ArrayList<String>();
	private Map<Integer, String> attributeExtensions = new HashMap<Integer, String>();
	/**
	 * Key and value pairs from user_attributes, replaced wholesale on each read; save does not
	 * write them.
	 */
	private final Map<String, String> namedAttributes = new HashMap<String, String>();
	private String primaryGroup;
	private String assignmentId;
	private List cachedOrganizations;
	/**
	 * True once the row is known to exist in users, after a successful read or save; save uses it
	 * to skip the existence query.
	 */
	private boolean stored;
	/**
	 * These holders map columns of the same users row. readRow fills them in place and rowValues
	 * writes them back, so the objects themselves are never replaced.
	 */
	private final Address address = new Address();
	private final HrProfile hrProfile = new HrProfile();
	private final Demographics demographics = new Demographics();

	/**
	 * Postal address and further ways to reach the user.
	 */
	public final class Address {
		private String line1;
		private String line2;
		private String city;
		private String state;
		private String postalCode;
		private String country;
		private String fax;
		private String website;
		private String region;
		private String mobile;

		public String getLine1() {
			return line1;
		}

		public void setLine1(final String line1) {
			this.line1 = line1;
		}

		public String getLine2() {
			return line2;
		}

		public void setLine2(final String line2) {
			this.line2 = line2;
		}

		/**
		 * The street and address-line getters are aliases over line1 and line2.
		 */
		public String getStreet1() {
			return line1;
		}

		public String getStreet2() {
			return line2;
		}

		public String getAddressLine1() {
			return line1;
		}

		public void setAddressLine1(final String line1) {
			this.line1 = line1;
		}

		public String getAddressLine2() {
			return line2;
		}

		public void setAddressLine2(final String line2) {
			this.line2 = line2;
		}

		public String getCity() {
			return city;
		}

		public void setCity(final String city) {
			this.city = city;
		}

		public String getState() {
			return state;
		}

		public void setState(final String state) {
			this.state = state;
		}

		public String getPostalCode() {
			return postalCode;
		}

		public void setPostalCode(final String postalCode) {
			this.postalCode = postalCode;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(final String country) {
			this.country = country;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(final String region) {
			this.region = region;
		}

		public String getFax() {
			return fax;
		}

		public void setFax(final String fax) {
			this.fax = fax;
		}

		public String getWebsite() {
			return website;
		}

		public void setWebsite(final String website) {
			this.website = website;
		}

		public String getMobile() {
			return mobile;
		}

		/**
		 * Address is a non-static inner class, so these members read and write the outer User's
		 * fields. Changes made here show on the User and are saved with it.
		 */
		public String getPhone() {
			return phone;
		}

		public String getWorkPhone() {
			return workPhone;
		}

		public void setWorkPhone(final String phone) {
			workPhone = phone;
		}

		public String getAlternatePhone() {
			return homePhone;
		}

		public String getAlternativeMail() {
			return alternativeEmail;
		}

		public void setAlternativeMail(final String mail) {
			alternativeEmail = mail;
		}

		/**
		 * Both return the outer user's company column.
		 */
		public String getCompany() {
			return employer;
		}

		public String getOrganizationName() {
			return employer;
		}
	}

	/**
	 * Employment details kept by human resources.
	 */
	public static final class HrProfile {
		private Timestamp returnDate;
		private String consultant;
		private String taxLocation;
		private String fullOrPart;
		private String regularOrTemp;
		private String employmentStatus;
		private String language;

		public Timestamp getReturnDate() {
			return returnDate;
		}

		public String getConsultant() {
			return consultant;
		}

		/**
		 * Location here is the tax location; the HR profile has no separate location column.
		 */
		public String getLocation() {
			return taxLocation;
		}

		public String getTaxLocation() {
			return taxLocation;
		}

		public String getFullOrPart() {
			return fullOrPart;
		}

		public String getRegOrTemp() {
			return regularOrTemp;
		}

		public String getRegularOrTemp() {
			return regularOrTemp;
		}

		public String getEmploymentStatus() {
			return employmentStatus;
		}

		/**
		 * This is the HR employment status, separate from the account's UserStatus.
		 */
		public String getStatus() {
			return employmentStatus;
		}

		public String getHrLanguage() {
			return language;
		}

		public String getLanguage() {
			return language;
		}
	}

	/**
	 * What a user tells of himself at registration.
	 */
	public static final class Demographics {
		private String ageGroup;
		private String maritalStatus;
		private String education;
		private String occupation;
		/**
		 * This is the raw stored gender text; User.getGender maps it to a GenderCode.
		 */
		private String gender;
		private String industry;
		private String income;
		private String interest;
		/**
		 * Stored in the referral_source column.
		 */
		private String source;
		/**
		 * Stored in home_region, apart from the address region.
		 */
		private String region;

		public String getAgeGroup() {
			return ageGroup;
		}

		public void setAgeGroup(final String ageGroup) {
			this.ageGroup = ageGroup;
		}

		public String getMaritalStatus() {
			return maritalStatus;
		}

		public void setMaritalStatus(final String maritalStatus) {
			this.maritalStatus = maritalStatus;
		}

		public String getEducation() {
			return education;
		}

		public void setEducation(final String education) {
			this.education = education;
		}

		public String getOccupation() {
			return occupation;
		}

		public void setOccupation(final String occupation) {
			this.occupation = occupation;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(final String gender) {
			this.gender = gender;
		}

		public String getIndustry() {
			return industry;
		}

		public void setIndustry(final String industry) {
			this.industry = industry;
		}

		public String getIncome() {
			return income;
		}

		public void setIncome(final String income) {
			this.income = income;
		}

		public String getInterest() {
			return interest;
		}

		public void setInterest(final String interest) {
			this.interest = interest;
		}

		public String getSource() {
			return source;
		}

		public void setSource(final String source) {
			this.source = source;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(final String region) {
			this.region = region;
		}
	}

	/**
	 * Creates an empty user with a null id and stored false, so save checks the table before
	 * choosing insert or update.
	 */
	public User() {
	}

	public User(final String userId) {
		this.userId = userId;
	}

	/**
	 * The user with that id as stored; a user not stored yet keeps only its id.
	 */
	public User(final String userId, final Connection connection) {
		// The id is set first so that the object still carries it when no row matches.
		this.userId = userId;
		try {
			// For an unknown id, read returns false, leaving the defaults in place and stored
			// false, so a later save inserts.
			read(connection, "user_id", userId, this);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int controlFlag() {
		return controlFlag;
	}

	public static int getLoopFlag() {
		return loopFlag;
	}

	// ------------------------------------------------------------------ loading

	public static User load(final ContextManager context, final Connection connection, final String userId) {
		// Returns null when the id is null or no row matches.
		return fetch(connection, "user_id", userId);
	}

	public static User find(final ContextManager context, final Connection connection, final String userId) {
		return fetch(connection, "user_id", userId);
	}

	public static User findById(final ContextManager context, final Connection connection, final String userId) {
		return fetch(connection, "user_id", userId);
	}

	public static User loadUser(final ContextManager context, final Connection connection, final String userId) {
		return fetch(connection, "user_id", userId);
	}

	public static User forUser(final ContextManager context, final Connection connection, final String userId) {
		return fetch(connection, "user_id", userId);
	}

	/**
	 * Looks the user up by login_name; the returned user's id comes from the row, not from the
	 * login passed in.
	 */
	public static User lookup(final ContextManager context, final Connection connection, final String login) {
		return fetch(connection, "login_name", login);
	}

	public static User loadByLogin(final ContextManager context, final Connection connection, final String login) {
		return fetch(connection, "login_name", login);
	}

	public static User loadByUsername(final ContextManager context, final Connection connection, final String username) {
		return fetch(connection, "login_name", username);
	}

	/**
	 * A new user record, not stored yet, for the given login.
	 */
	public static User forLogin(final String login) {
		// Until the user is saved or read, the login also serves as its id.
		final User user = new User(login);
		user.login = login;
		return user;
	}

	public static User create(final String userId) {
		return new User(userId);
	}

	/**
	 * The stored user with that id, or a new one stored under it.
	 */
	public static User create(final ContextManager context, final Connection connection, final String userId) {
		// An existing row wins, so calling this twice with the same id stores only one user.
		final User existing = fetch(connection, "user_id", userId);
		if (existing != null) {
			return existing;
		}
		final User user = new User(userId);
		user.login = userId;
		// The creation time is stamped from the application clock before the insert.
		user.created = new Timestamp(System.currentTimeMillis());
		// With keepPassword and touch both false, every column is written, including the password
		// as it stands (null for a new user), and the updater stays unset.
		user.save(context, connection, false, false);
		return user;
	}

	private static User fetch(final Connection connection, final String column, final String value) {
		// A null key never reaches the database.
		if (value == null) {
			return null;
		}
		try {
			// The object starts with the looked-up value as its id. readRow then replaces it with
			// the row's user_id, which matters for login lookups.
			final User user = new User(value);
			return read(connection, column, value, user) ? user : null;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean read(final Connection connection, final String column, final String value, final User user) throws SQLException {
		// The column name is one of the fixed names the callers pass (user_id or login_name) and
		// is concatenated into the SQL; the value itself is bound as a parameter.
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM users WHERE " + column + " = ?")) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				// When no row matches, the user is left untouched and false tells the caller that
				// it does not exist.
				if (!rs.next()) {
					return false;
				}
				// Only the first matching row is read.
				user.readRow(rs);
			}
		}
		// The attributes are cleared before refilling, so a reload drops any attribute deleted
		// since the last read.
		user.namedAttributes.clear();
		try (PreparedStatement ps = connection.prepareStatement("SELECT attribute_key, attribute_value FROM user_attributes WHERE user_id = ?")) {
			// The query is keyed by the id just read from the row, so a lookup by login name still
			// finds the attributes filed under the user id.
			ps.setString(1, user.userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// If a key comes back twice, the last value returned is kept.
					user.namedAttributes.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		return true;
	}

	private void readRow(final ResultSet rs) throws SQLException {
		userId = rs.getString("user_id");
		login = rs.getString("login_name");
		firstName = rs.getString("first_name");
		middleName = rs.getString("middle_name");
		lastName = rs.getString("last_name");
		secondaryName = rs.getString("alternate_name");
		email = rs.getString("email");
		alternativeEmail = rs.getString("alternative_email");
		phone = rs.getString("phone");
		phoneExtension = rs.getString("phone_extension");
		homePhone = rs.getString("home_phone");
		workPhone = rs.getString("work_phone");
		initials = rs.getString("initials");
		jobTitle = rs.getString("job_title");
		department = rs.getString("department");
		division = rs.getString("division");
		location = rs.getString("location");
		employeeId = rs.getString("employee_id");
		employer = rs.getString("company");
		employmentType = rs.getString("employment_type");
		businessUnit = rs.getString("business_unit");
		costCenter = rs.getString("cost_center");
		team = rs.getString("team");
		position = rs.getString("position");
		salutation = rs.getString("salutation");
		managerId = rs.getString("manager_id");
		managerName = rs.getString("manager_name");
		managerEmail = rs.getString("manager_email");
		supervisorName = rs.getString("supervisor_name");
		supervisorEmail = rs.getString("supervisor_email");
		appraiserId = rs.getString("appraiser_id");
		appraiserEmail = rs.getString("appraiser_email");
		hrManager = rs.getString("hr_manager");
		hrManagerEmail = rs.getString("hr_manager_email");
		organizationId = rs.getString("organization_id");
		roleName = rs.getString("role_name");
		primaryRole = rs.getString("primary_role");
		secondaryRoles = splitRoles(rs.getString("secondary_roles"));
		userType = rs.getString("user_type");
		accessLevel = rs.getInt("access_level");
		final String localeTag = rs.getString("language_id");
		// A null or empty language counts as automatic, and the server default locale is used.
		automaticLanguage = localeTag == null || localeTag.isEmpty();
		// Underscores become hyphens so a stored en_US parses as the tag en-US; save writes the
		// hyphen form back.
		locale = localeTag == null || localeTag.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(localeTag.replace('_', '-'));
		final String zone = rs.getString("time_zone");
		// TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown zone
		// does not fail the read.
		timeZone = zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
		dateFormat = rs.getString("date_format");
		password = rs.getString("password");
		// Status is stored as an integer code and mapped by UserStatus.fromCode; save writes
		// getCode() back.
		status = UserStatus.fromCode(rs.getInt("status"));
		// toInstant passes null through, so empty date columns stay null.
		birthDate = toInstant(rs.getTimestamp("birth_date"));
		hireDate = toInstant(rs.getTimestamp("hire_date"));
		startDate = rs.getTimestamp("start_date");
		lastLoginTime = rs.getTimestamp("last_login");
		passwordChangedAt = toInstant(rs.getTimestamp("password_changed_at"));
		created = rs.getTimestamp("created");
		mailbox = rs.getString("mailbox");
		exchangeServer = rs.getString("exchange_server");
		exchangeUserName = rs.getString("exchange_user_name");
		// Reads custom1..custom5 and org1..org5 into slots 0..4; for example, i = 2 reads custom3
		// and org3.
		for (int i = 0; i < ATTRIBUTE_COUNT; i++) {
			attributes[i] = rs.getString("custom" + (i + 1));
			organizationValues[i] = rs.getString("org" + (i + 1));
		}
		updaterId = rs.getString("updated_by");
		programId = rs.getString("program_id");
		alias = rs.getString("alias");
		code = rs.getString("code");
		address.line1 = rs.getString("address_line1");
		address.line2 = rs.getString("address_line2");
		address.city = rs.getString("city");
		address.state = rs.getString("state");
		address.postalCode = rs.getString("postal_code");
		address.country = rs.getString("country");
		address.fax = rs.getString("fax");
		address.website = rs.getString("website");
		address.region = rs.getString("region");
		address.mobile = rs.getString("mobile_phone");
		hrProfile.returnDate = rs.getTimestamp("return_date");
		hrProfile.consultant = rs.getString("consultant");
		hrProfile.taxLocation = rs.getString("tax_location");
		hrProfile.fullOrPart = rs.getString("full_or_part");
		hrProfile.regularOrTemp = rs.getString("regular_or_temp");
		hrProfile.employmentStatus = rs.getString("employment_status");
		hrProfile.language = rs.getString("hr_language");
		primaryGroup = rs.getString("primary_group");
		assignmentId = rs.getString("assignment_id");
		demographics.ageGroup = rs.getString("age_group");
		demographics.maritalStatus = rs.getString("marital_status");
		demographics.education = rs.getString("education");
		demographics.occupation = rs.getString("occupation");
		demographics.gender = rs.getString("gender");
		demographics.industry = rs.getString("industry");
		demographics.income = rs.getString("income");
		demographics.interest = rs.getString("interest");
		demographics.source = rs.getString("referral_source");
		demographics.region = rs.getString("home_region");
		endDate = toInstant(rs.getTimestamp("end_date"));
		selfRegistered = rs.getBoolean("self_registered");
		contactMethod = rs.getString("contact_method");
		contactDate = rs.getTimestamp("contact_date");
		// This is set last, only after every column was read without an SQLException.
		stored = true;
	}

	private static Instant toInstant(final Timestamp ts) {
		return ts == null ? null : ts.toInstant();
	}

	private static Timestamp toTimestamp(final Instant instant) {
		return instant == null ? null : Timestamp.from(instant);
	}

	/**
	 * Splits the comma list, trims each entry, drops empty ones and collapses duplicates; for
	 * example, " a, ,b,a" gives [a, b].
	 */
	private static Set<String> splitRoles(final String roles) {
		final Set<String> result = new LinkedHashSet<String>();
		if (roles != null) {
			for (String role : roles.split(",")) {
				if (!role.trim().isEmpty()) {
					result.add(role.trim());
				}
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ saving

	public void refresh(final ContextManager context, final Connection connection) {
		// Same as reload.
		reload(context, connection);
	}

	public void reload(final ContextManager context, final Connection connection) {
		try {
			// Re-reads the row by the current id. If the row is gone, the fields keep their
			// current values.
			read(connection, "user_id", userId, this);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores the user: an update of the stored row, or an insert when none is stored yet.
	 * With keepPassword the stored password is left as it is.
	 */
	public void save(final ContextManager context, final Connection connection, final boolean keepPassword, final boolean touch) {
		// An insert happens only for a user that was neither read nor saved before and is absent
		// from the table; a stored user skips the existence query.
		final boolean insert = !stored && !exists(connection, userId);
		// Splits COLUMNS into single names such as "user_id" and "login_name"; index 0 is user_id.
		final String[] names = COLUMNS.split(",\\s*");
		final StringBuilder sql = new StringBuilder();
		if (insert) {
			// One placeholder per column, in COLUMNS order.
			sql.append("INSERT INTO users (").append(COLUMNS).append(") VALUES (");
			for (int i = 0; i < names.length; i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(')');
		} else {
			sql.append("UPDATE users SET ");
			boolean first = true;
			// The loop starts at 1 because user_id is the key and an update does not change it,
			// giving for example "UPDATE users SET login_name = ?, first_name = ?, ... WHERE
			// user_id = ?".
			for (int i = 1; i < names.length; i++) {
				// keepPassword leaves the password column out of the SET list. The same skip is
				// repeated when binding, so placeholders and values stay aligned.
				if (keepPassword && names[i].equals("password")) {
					continue;
				}
				sql.append(first ? "" : ", ").append(names[i]).append(" = ?");
				first = false;
			}
			sql.append(" WHERE user_id = ?");
		}
		// With touch and a context, the user itself is recorded as the updater; without a context,
		// the previous updater is kept.
		if (touch) {
			updaterId = context == null ? updaterId : userId;
		}
		// The values are built after the updater change, so the new updated_by value is the one
		// written.
		final List<Object> values = rowValues();
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			int index = 1;
			// values.get(i) is the value of names[i]. index counts placeholders separately because
			// an update skips user_id and possibly the password.
			for (int i = insert ? 0 : 1; i < names.length; i++) {
				if (!insert && keepPassword && names[i].equals("password")) {
					continue;
				}
				ps.setObject(index++, values.get(i));
			}
			if (!insert) {
				// index now points one past the last SET placeholder, which is the WHERE user_id
				// parameter.
				ps.setString(index, userId);
			}
			ps.executeUpdate();
			// After a successful write the row exists, so later saves update without querying
			// first.
			stored = true;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The values must come in exactly the order of COLUMNS. A new column needs its value at the
	 * same position here and its read in readRow.
	 */
	private List<Object> rowValues() {
		final List<Object> v = new ArrayList<Object>();
		// Values are converted to their column forms: secondary roles joined with commas, the
		// locale as a language tag, the zone as its id, the status as its code and Instants as
		// Timestamps.
		Collections.addAll(v, userId, login, firstName, middleName, lastName, secondaryName, email,
				alternativeEmail, phone, phoneExtension, homePhone, workPhone, initials, jobTitle, department, division,
				location, employeeId, employer, employmentType, businessUnit, costCenter, team, position, salutation,
				managerId, managerName, managerEmail, supervisorName, supervisorEmail, appraiserId, appraiserEmail,
				hrManager, hrManagerEmail, organizationId, roleName, primaryRole, String.join(",", secondaryRoles), userType,
				accessLevel, locale == null ? null : locale.toLanguageTag(), timeZone == null ? null : timeZone.getID(),
				dateFormat, password, status == null ? null : status.getCode(), toTimestamp(birthDate), toTimestamp(hireDate),
				startDate, lastLoginTime, toTimestamp(passwordChangedAt), created, mailbox, exchangeServer, exchangeUserName);
		// custom1..custom5 and then org1..org5, matching their place in COLUMNS.
		Collections.addAll(v, (Object[]) attributes);
		Collections.addAll(v, (Object[]) organizationValues);
		Collections.addAll(v, updaterId, programId, alias, code,
				address.line1, address.line2, address.city, address.state, address.postalCode, address.country, address.fax,
				address.website, address.region, address.mobile,
				hrProfile.returnDate, hrProfile.consultant, hrProfile.taxLocation, hrProfile.fullOrPart, hrProfile.regularOrTemp,
				hrProfile.employmentStatus, hrProfile.language,
				toTimestamp(endDate), selfRegistered, contactMethod, contactDate, primaryGroup, assignmentId,
				demographics.ageGroup, demographics.maritalStatus, demographics.education, demographics.occupation,
				demographics.gender, demographics.industry, demographics.income, demographics.interest, demographics.source,
				demographics.region);
		return v;
	}

	/**
	 * Checks only whether the row exists; save calls it when the user was neither read nor saved.
	 */
	private static boolean exists(final Connection connection, final String userId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM users WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ identity

	public String getUserId() {
		return userId;
	}

	public String getId() {
		return userId;
	}

	public String getKey() {
		return userId;
	}

	public String getUserKey() {
		return userId;
	}

	public String getPersonId() {
		return userId;
	}

	public String getAccountId() {
		return userId;
	}

	public String getPermissionKey() {
		return userId;
	}

	public String getLogin() {
		return login;
	}

	public String getLoginId() {
		return login;
	}

	public String getLoginName() {
		return login;
	}

	public String getUsername() {
		return login;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setCreated(final Timestamp created) {
		this.created = created;
	}

	/**
	 * Absent when no alias is stored.
	 */
	public Optional<String> getAlias() {
		return Optional.fromNullable(alias);
	}

	public void setAliases(final Set<String> aliases) {
		this.aliases = aliases;
	}

	public void setGrants(final List<String> grants) {
		this.grants = grants;
	}

	// ------------------------------------------------------------------ name

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public String getAlternateName() {
		return secondaryName;
	}

	public String getSecondaryName() {
		return secondaryName;
	}

	public String getInitials() {
		return initials;
	}

	public String getSalutation() {
		return salutation;
	}

	/**
	 * Builds a new UserName on each call from the id and the first, last and middle names; the
	 * aliases below all return this.
	 */
	public UserName getName() {
		return new UserName(userId, firstName, lastName, middleName);
	}

	public UserName getUserName() {
		return getName();
	}

	public UserName getFullName() {
		return getName();
	}

	public UserName getPersonName() {
		return getName();
	}

	public UserName getPerson() {
		return getName();
	}

	/**
	 * The name shown for the user: first and last name, else the login.
	 */
	public String getDisplayName() {
		// Joins first and last name with one space and skips null or empty parts. For example, Ann
		// and Lee give "Ann Lee", Lee alone gives "Lee", and neither gives the login, which may
		// itself be null.
		final StringBuilder sb = new StringBuilder();
		if (firstName != null && !firstName.isEmpty()) {
			sb.append(firstName);
		}
		if (lastName != null && !lastName.isEmpty()) {
			sb.append(sb.length() > 0 ? " " : "").append(lastName);
		}
		return sb.length() > 0 ? sb.toString() : login;
	}

	public String getUserName(final ContextManager context) {
		return getDisplayName();
	}

	// ------------------------------------------------------------------ contact

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public String getAlternateEmail() {
		return alternativeEmail;
	}

	public String getMobile() {
		return address.mobile;
	}

	public String getContactMethod() {
		return contactMethod;
	}

	public Timestamp getContactDate() {
		return contactDate;
	}

	public String getOfflineEmail() {
		return alternativeEmail;
	}

	public String getExchangeEmail() {
		return email;
	}

	/**
	 * The address to reach the user at when the primary one is empty.
	 */
	public String getFallbackContact() {
		return alternativeEmail;
	}

	public Optional<String> getPreferredContact() {
		// An empty email counts as missing. The alternative is absent only when it is null, so an
		// empty alternative is still returned.
		if (email != null && !email.isEmpty()) {
			return Optional.of(email);
		}
		return Optional.fromNullable(alternativeEmail);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public String getPhoneExtension() {
		return phoneExtension;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public String getMailbox() {
		return mailbox;
	}

	public String getExchangeServer() {
		return exchangeServer;
	}

	public String getExchangeUserName() {
		return exchangeUserName;
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * Returns the same Address object as getAddress, so changes made through either show on the
	 * user.
	 */
	public Address getContactInfo() {
		return address;
	}

	public String getAddress2() {
		return address.line2;
	}

	public String getStreetAddress() {
		return address.line1;
	}

	public String getOfficeCity() {
		return address.city;
	}

	public String getOfficeCountry() {
		return address.country;
	}

	// ------------------------------------------------------------------ work

	public HrProfile getHrData() {
		return hrProfile;
	}

	public Demographics getDemographics() {
		return demographics;
	}

	public HrProfile getHrProfile() {
		return hrProfile;
	}

	public HrProfile getWorkInfo() {
		return hrProfile;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public Optional<String> findJobTitle() {
		return Optional.fromNullable(jobTitle);
	}

	public String getPrimaryGroup() {
		return primaryGroup;
	}

	public String getAssignmentId() {
		return assignmentId;
	}

	/**
	 * The value of a named attribute (user_attributes); null if the user has none.
	 */
	public String getAttribute(final String key) {
		return namedAttributes.get(key);
	}

	public String getAttributeValue(final String key) {
		return namedAttributes.get(key);
	}

	public String getDepartment() {
		return department;
	}

	public String getDivision() {
		return division;
	}

	public String getLocation() {
		return location;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getBusinessId() {
		return employeeId;
	}

	public String getEmployer() {
		return employer;
	}

	public String getCompany() {
		return employer;
	}

	public String getAffiliation() {
		return employer;
	}

	public String getTitle() {
		return jobTitle;
	}

	public String getEmploymentType() {
		return employmentType;
	}

	public String getBusinessUnit() {
		return businessUnit;
	}

	public String getCostCenter() {
		return costCenter;
	}

	public String getTeam() {
		return team;
	}

	public String getPosition() {
		return position;
	}

	public Optional<String> getManagerId() {
		return Optional.fromNullable(managerId);
	}

	public String getManagerName() {
		return managerName;
	}

	public String getManagerEmail() {
		return managerEmail;
	}

	/**
	 * True when the manager id is null or empty.
	 */
	public boolean isManagerOptional() {
		return managerId == null || managerId.isEmpty();
	}

	public String getSupervisorName() {
		return supervisorName;
	}

	public String getSupervisorEmail() {
		return supervisorEmail;
	}

	public Optional<String> getDirectAppraiser() {
		return Optional.fromNullable(appraiserId);
	}

	public Optional<String> getDirectAppraiserId() {
		return Optional.fromNullable(appraiserId);
	}

	public String getAppraiserEmail() {
		return appraiserEmail;
	}

	public String getDirectAppraiserEmail() {
		return appraiserEmail;
	}

	public String getHrManager() {
		return hrManager;
	}

	public String getHrManagerEmail() {
		return hrManagerEmail;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public Optional<String> getProgramId() {
		return Optional.fromNullable(programId);
	}

	public Instant getBirthDate() {
		return birthDate;
	}

	public Instant getHireDate() {
		return hireDate;
	}

	public Instant getEndDate() {
		return endDate;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getReferenceDate() {
		// Falls back to the creation time when no start date is stored, and is null when both are
		// missing.
		return startDate != null ? startDate : created;
	}

	public void setLastLoginTime(final Timestamp lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getUpdaterId(final ContextManager context) {
		return updaterId;
	}

	// ------------------------------------------------------------------ attributes

	/**
	 * The user attribute 1..5; null outside that range.
	 */
	public String getAttribute(final int index) {
		// The index is 1-based, so index 1 is custom1, and 0 or 6 return null.
		return index >= 1 && index <= ATTRIBUTE_COUNT ? attributes[index - 1] : null;
	}

	public String getUserAttribute(final int index) {
		return getAttribute(index);
	}

	public String getCustomField(final int index) {
		return getAttribute(index);
	}

	public void setUserAttribute(final int index, final String value) {
		// An index outside 1..5 is ignored without error.
		if (index >= 1 && index <= ATTRIBUTE_COUNT) {
			attributes[index - 1] = value;
		}
	}

	public void setCustomField(final int index, final String value) {
		setUserAttribute(index, value);
	}

	public void setField(final int index, final String value) {
		setUserAttribute(index, value);
	}

	public void setAttributeExtensions(final Map<Integer, String> extensions) {
		// Keeps the map and copies each entry into the custom slots. Keys outside 1..5 stay in the
		// map but reach no slot.
		this.attributeExtensions = extensions;
		for (Map.Entry<Integer, String> e : extensions.entrySet()) {
			setUserAttribute(e.getKey(), e.getValue());
		}
	}

	/**
	 * The organization value of level 1..5; null outside that range.
	 */
	public String getOrganizationValue(final int level) {
		// The level is 1-based like getAttribute, so level 1 is org1.
		return level >= 1 && level <= ATTRIBUTE_COUNT ? organizationValues[level - 1] : null;
	}

	public String getOrgId(final int level) {
		return getOrganizationValue(level);
	}

	public String getOrgAttribute(final int level) {
		return getOrganizationValue(level);
	}

	public String getOrgSelection(final int level) {
		return getOrganizationValue(level);
	}

	public List getCachedOrganizations() {
		return cachedOrganizations;
	}

	public void setCachedOrganizations(final List organizations, final ContextManager context) {
		// The list is kept as given and is not part of the saved row.
		this.cachedOrganizations = organizations;
	}

	// ------------------------------------------------------------------ role and access

	public String getRole() {
		return roleName;
	}

	public String getRoleId() {
		return roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(final String roleName) {
		this.roleName = roleName;
	}

	public String getPrimaryRole() {
		return primaryRole;
	}

	public void setPrimaryRole(final String primaryRole) {
		this.primaryRole = primaryRole;
	}

	public Set<String> getSecondaryRoles() {
		return secondaryRoles;
	}

	public void setSecondaryRoles(final Set<String> secondaryRoles) {
		this.secondaryRoles = secondaryRoles;
	}

	/**
	 * The primary role followed by the secondary ones.
	 */
	public List<String> getAllRoles() {
		// Lists the primary role first, then each secondary role not already listed; for example,
		// primary a with secondaries [b, a] gives [a, b].
		final List<String> roles = new ArrayList<String>();
		if (primaryRole != null) {
			roles.add(primaryRole);
		}
		for (String role : secondaryRoles) {
			if (!roles.contains(role)) {
				roles.add(role);
			}
		}
		return roles;
	}

	public Optional<String> getUserType() {
		return Optional.fromNullable(userType);
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public boolean isAdministrator() {
		// The name is compared case-insensitively against both the role name and the primary role,
		// so either field can grant it.
		return "admin".equalsIgnoreCase(roleName) || "admin".equalsIgnoreCase(primaryRole);
	}

	public boolean isAdmin() {
		return isAdministrator();
	}

	public boolean isSystemAdministrator() {
		return "sysadmin".equalsIgnoreCase(roleName) || "sysadmin".equalsIgnoreCase(primaryRole);
	}

	public boolean hasFullAccess() {
		// Full access means admin or sysadmin. The methods below are aliases of it, and
		// isRestricted is its negation.
		return isAdministrator() || isSystemAdministrator();
	}

	public boolean isSuperUser() {
		// True only for sysadmin, not for admin.
		return isSystemAdministrator();
	}

	public boolean hasAdminRights() {
		return hasFullAccess();
	}

	public boolean isUnrestricted() {
		return hasFullAccess();
	}

	public boolean hasGlobalAccess() {
		return hasFullAccess();
	}

	public boolean hasUnrestrictedAccess() {
		return hasFullAccess();
	}

	public boolean isGlobal() {
		return hasFullAccess();
	}

	/**
	 * A restricted user sees only the organizations it is placed in.
	 */
	public boolean isRestricted() {
		return !hasFullAccess();
	}

	// ------------------------------------------------------------------ account

	public UserStatus getStatus() {
		return status;
	}

	public boolean isActive() {
		// Only ACTIVE counts as active; any other status, null included, does not.
		return status == UserStatus.ACTIVE;
	}

	public boolean isSuspended() {
		return status == UserStatus.SUSPENDED;
	}

	public void setStatus(final UserStatus status) {
		this.status = status;
	}

	public void setSelfRegistered(final boolean selfRegistered) {
		this.selfRegistered = selfRegistered;
	}

	public boolean isLocked() {
		return status == UserStatus.LOCKED;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public void setPasswordChangedAt(final Instant passwordChangedAt) {
		this.passwordChangedAt = passwordChangedAt;
	}

	// ------------------------------------------------------------------ locale

	public Locale getLocale() {
		return locale;
	}

	public String getLanguageId() {
		return getLocaleId();
	}

	public Locale getPreferredLocale() {
		return locale;
	}

	public String getLocaleId() {
		// Returns the language tag form, such as en-US, which is the same form save stores.
		return locale == null ? null : locale.toLanguageTag();
	}

	public String getTimeZoneId() {
		return timeZone == null ? null : timeZone.getID();
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	@Override
	public boolean equals(final Object o) {
		// Identity rests on the user id alone, so a user with a null id is never equal to any
		// user.
		return o instanceof User && userId != null && userId.equals(((User) o).userId);
	}

	@Override
	public int hashCode() {
		// Matches equals: the hash is taken from the id, and is 0 when the id is null.
		return userId == null ? 0 : userId.hashCode();
	}

	@Override
	public String toString() {
		return userId;
	}

	/** The most results a search on this user's behalf returns (0: no limit): the search options' user result limit. */
	public int getSearchLimit(final ContextManager context) {
		return context.getSearchOptions().getUserResultLimit();
	}

	/** The columns this user sorts search results on, the preferred first: key the column, value its direction. */
	public java.util.stream.Stream<com.lorlator.appl.query.KeyedValue<String>> getSortSettings() {
		return sortSettings.stream();
	}

	public com.lorlator.appl.query.KeyedValue<String> getSortPreference(final ContextManager context) {
		// The preferred entry is the first. The list must hold at least one, because get(0) throws
		// on an empty list.
		return sortSettings.get(0);
	}

	/**
	 * Sort columns in order of preference, backing both methods above.
	 */
	private final List<com.lorlator.appl.query.KeyedValue<String>> sortSettings = new ArrayList<>();

	/** What the user's position is, shown beside the job title. */
	public String getDescription() {
		return position;
	}

	/** The courses of the user's transcript, loaded now, within the given scope of the catalog. */
	public com.lorlator.appl.course.CourseItemTree getCourseTree(final ContextManager context, final com.lorlator.core.ContextScope scope) {
		// A new tree is built on every call from the user id and the scope id, with a CourseInfo
		// that holds only the scope id.
		return new com.lorlator.appl.course.CourseItemTree(context, getId(), scope.getId(), new com.lorlator.appl.course.CourseInfo(scope.getId(), null, null));
	}

	/** The user's transcript, within the given scope of the catalog. */
	public com.lorlator.appl.course.CourseTranscriptCache getTranscript(final ContextManager context, final com.lorlator.core.ContextScope scope) {
		return new com.lorlator.appl.course.CourseTranscriptCache(context, getId(), scope.getId(), new com.lorlator.appl.course.CourseInfo(scope.getId(), null, null));
	}

	/**
	 * These form selections are not in COLUMNS, so save does not store them.
	 */
	private final Details details = new Details();

	/** The selections the user made on the registration form. */
	public Details getDetails() {
		return details;
	}

	/** The gender stored in the user's demographics; null where it is neither code. */
	public GenderCode getGender() {
		// Matches M or F, ignoring case; any other text, null included, gives null.
		return GenderCode.fromCode(demographics.getGender());
	}

	/** Sets the first line of the user's address. */
	public void setAddress(final String address) {
		// Writes through the shared Address into line1, which save stores as address_line1.
		getAddress().setAddressLine1(address);
	}

	/** Sets when the account was created. */
	public void setTimestamp(final Timestamp created) {
		this.created = created;
	}

	/** Sets the user's birth date. */
	public void setInstant(final org.joda.time.Instant birthDate) {
		// The Joda Instant is converted through its epoch milliseconds, and null clears the date.
		this.birthDate = birthDate == null ? null : Instant.ofEpochMilli(birthDate.getMillis());
	}

	/** The selections of the registration form's two drop-downs. */
	public static final class Details {
		private String bundleSelection;
		private String choiceSelection;

		public String getBundleSelection() {
			return bundleSelection;
		}

		public void setBundleSelection(final String bundleSelection) {
			this.bundleSelection = bundleSelection;
		}

		public String getChoiceSelection() {
			return choiceSelection;
		}

		public void setChoiceSelection(final String choiceSelection) {
			this.choiceSelection = choiceSelection;
		}
	}

	/** The user's course tree as the client synchronises it, under the given settings. */
	public com.lorlator.appl.course.CourseItemTree resolve(final ContextManager context, final com.lorlator.config.app.AppSettings settings) {
		// Uses the catalog scope of the given context.
		return getCourseTree(context, context.getCatalogScope());
	}

	/** The stored credential a login is checked against: the password as stored. */
	public String getCredential() {
		// Returns the password field exactly as it was read or set.
		return password;
	}

	/** What this user's Home page shows. */
	public HomeContent getHomeContent() {
		return new HomeContent();
	}

	/** The learning material of this user's courses. */
	public MaterialSource getMaterialSource() {
		// The source captures the user id at this moment, so a later change of id does not affect
		// it.
		return new MaterialSource(userId);
	}

	/** The id of the user's group: the primary group. */
	public String getGroupId() {
		return primaryGroup;
	}

	/** The user's own page settings, as the user's named attributes hold them. */
	public Profile getProfile() {
		return new Profile();
	}

	/** The user's own page settings, read from the user's named attributes (user_attributes). */
	public final class Profile {

		/** The widget page template chosen for the user's Home page (attribute "homepageTemplate"); null: none. */
		public String getTemplateId() {
			return getAttribute("homepageTemplate");
		}

		/** The language the user chose, as the tag of the user's locale; null: none. */
		public String getLanguage() {
			return getLocaleId();
		}

		/** The organization the user belongs to. */
		public com.lorlator.appl.organization.Organization3 getOrganization() {
			return new com.lorlator.appl.organization.Organization3(getOrganizationId(), null, null, null);
		}

		/** 0 while the language is chosen automatically (the user chose none), else 1. */
		public int getLanguageMode() {
			// Returns 0 when the language is automatic or no locale is set, and 1 otherwise.
			return automaticLanguage || getLanguage() == null ? 0 : 1;
		}
	}

	/** The address of an image: an absolute address as it is, else the path under the application's context path. */
	public static String resolveImageUrl(final com.lorlator.view.ViewContext context, final String imagePath) {
		// Returned unchanged: null, any address with a scheme such as https: or mailto:, and
		// protocol-relative addresses starting with //.
		if (imagePath == null || imagePath.matches("(?i)^[a-z][a-z0-9+.-]*:.*") || imagePath.startsWith("//")) {
			return imagePath;
		}
		// Any other path is prefixed with the context path, adding a slash when needed; with
		// context path /app, both img/a.png and /img/a.png give /app/img/a.png.
		return context.getContextPath() + (imagePath.startsWith("/") ? "" : "/") + imagePath;
	}

	/** Calendars in the user's own time zone and locale (the server's where the user has none). */
	public com.lorlator.util.CalendarFactory getCalendarFactory() {
		// Each call of the factory builds a fresh Calendar, using the user's zone and locale as
		// they are at that moment.
		return () -> java.util.Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault(),
				locale != null ? locale : Locale.getDefault());
	}

	/** The user's course items not completed yet, read from the transcript when asked for. */
	public com.lorlator.appl.course.CourseCache getCourseCache() {
		return new com.lorlator.appl.course.CourseCache(getId());
	}

	/** The user groups the user belongs to: its primary group, where it has one. */
	public Memberships getMemberships() {
		// Holds at most one id: the primary group, or an empty list when that is null.
		return new Memberships(primaryGroup == null ? Collections.<String>emptyList() : Collections.singletonList(primaryGroup));
	}

	/** The ids of the user groups a user belongs to. */
	public static final class Memberships {

		private final List<String> ids;

		Memberships(final List<String> ids) {
			this.ids = ids;
		}

		public List<String> getIds() {
			return ids;
		}
	}

	// ------------------------------------------------------------------ organization (OrganizationManager)

	/** The user's organization, or null where the user has none. */
	public com.lorlator.appl.organization.Organization2 getOrganization(final ContextManager context) {
		// With no organization id, this returns null without taking a connection.
		if (organizationId == null) {
			return null;
		}
		final Connection connection = context.getConnection();
		try {
			return com.lorlator.appl.organization.Organization2.load(context, connection, organizationId);
		} finally {
			// The connection is released in finally, so it goes back even when loading fails.
			context.releaseConnection(connection);
		}
	}

	/** The user's primary organization: the one of the user's record. */
	public com.lorlator.appl.organization.Organization2 getPrimaryOrganization() {
		// Uses the context returned by ContextManager.current().
		return getOrganization(ContextManager.current());
	}

	/** The user's organization, whose path gives the organizations above it. */
	public com.lorlator.appl.organization.Organization2 getOrganizationPath() {
		return getPrimaryOrganization();
	}

	/** The level of the user's organization in the organization tree (the root's is 1); 0 without one. */
	public int getLevel(final ContextManager context) {
		final com.lorlator.appl.organization.Organization2 organization = getOrganization(context);
		// The level comes from the organization itself, and is 0 when the user has none.
		return organization == null ? 0 : organization.getLevel(context, null);
	}

	/**
	 * The comma-separated user ids given, with those of the users the criteria name added: each
	 * comma-separated entry of the criteria is a user id or login name.
	 */
	public static String mergeUserIds(final ContextManager context, final Connection connection, final String currentUserId,
			final String existingUserIds, final String criteria) {
		final Set<String> ids = new LinkedHashSet<String>();
		// Existing ids come first, trimmed, with empty entries dropped and duplicates collapsed in
		// first-seen order.
		if (existingUserIds != null) {
			for (final String id : existingUserIds.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		if (criteria != null) {
			// One prepared statement is reused for every entry, and an entry may match either the
			// id or the login column.
			try (PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM users WHERE user_id = ? OR login_name = ?")) {
				for (final String entry : criteria.split(",")) {
					if (entry.trim().isEmpty()) {
						continue;
					}
					ps.setString(1, entry.trim());
					ps.setString(2, entry.trim());
					// An entry matching no user adds nothing, and one matching several rows adds
					// each of their ids.
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							ids.add(rs.getString(1));
						}
					}
				}
			} catch (final SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		// For example, existing "u1, u2" with criteria "jdoe,u1", where jdoe is user u7, gives
		// "u1,u2,u7"; with no input at all the result is an empty string.
		return String.join(",", ids);
	}
}
