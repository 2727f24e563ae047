package com.lorlator.appl.user;

import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A user's record: identity, contact, demographic and HR data, custom fields and attributes,
 * as stored in the users table (attributes in user_attributes).
 */
public class User2 {

	private static final int CUSTOM_FIELDS = 10;

	private static final String COLUMNS = "user_id, login_name, first_name, middle_name, last_name, alternate_name, email, "
			+ "language_id, time_zone, date_format, primary_group, department, company, assignment_id, self_registered, "
			+ "address_line1, address_line2, city, state, postal_code, country, "
			+ "age_group, marital_status, education, occupation, return_date, consultant, "
			+ "custom1, custom2, custom3, custom4, custom5, custom6, custom7, custom8, custom9, custom10";

	private String userId;
	private String loginName;
	private String firstName;
	private String middleName;
	private String lastName;
	private String alternateName;
	private String email;
	private String languageId;
	private String timeZone;
	private String dateFormat;
	private String primaryGroup;
	private String department;
	private String company;
	private String assignmentId;
	private boolean selfRegistered;
	private final Address address = new Address();
	private final Demographics demographics = new Demographics();
	private final HrData hrData = new HrData();
	private final String[] customFields = new String[CUSTOM_FIELDS];
	private final Map<String, String> attributes = new HashMap<>();

	public User2() {
	}

	public User2(String userId) {
		this.userId = userId;
	}

	/** The user with the given id; null if there is none. */
	public static User2 find(ContextManager context, Connection connection, String userId) {
		if (userId == null) {
			return null;
		}
		try {
			User2 user = new User2(userId);
			return user.read(connection) ? user : null;
		} catch (SQLException e) {
			throw new IllegalStateException("Could not load user " + userId, e);
		}
	}

	/** The user with the given id; fails if there is none. */
	public static User2 load(ContextManager context, Connection connection, String userId) {
		User2 user = find(context, connection, userId);
		if (user == null) {
			throw new IllegalArgumentException("No user " + userId);
		}
		return user;
	}

	public static User2 lookup(ContextManager context, Connection connection, String userId) {
		return find(context, connection, userId);
	}

	public static User2 findById(ContextManager context, Connection connection, String userId) {
		return find(context, connection, userId);
	}

	/** Reads this user's record again. */
	public void reload(ContextManager context, Connection connection) {
		try {
			read(connection);
		} catch (SQLException e) {
			throw new IllegalStateException("Could not load user " + userId, e);
		}
	}

	private boolean read(Connection connection) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT " + COLUMNS + " FROM users WHERE user_id = ?")) {
			statement.setString(1, userId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return false;
				}
				loginName = rs.getString("login_name");
				firstName = rs.getString("first_name");
				middleName = rs.getString("middle_name");
				lastName = rs.getString("last_name");
				alternateName = rs.getString("alternate_name");
				email = rs.getString("email");
				languageId = rs.getString("language_id");
				timeZone = rs.getString("time_zone");
				dateFormat = rs.getString("date_format");
				primaryGroup = rs.getString("primary_group");
				department = rs.getString("department");
				company = rs.getString("company");
				assignmentId = rs.getString("assignment_id");
				selfRegistered = rs.getBoolean("self_registered");
				address.line1 = rs.getString("address_line1");
				address.line2 = rs.getString("address_line2");
				address.city = rs.getString("city");
				address.state = rs.getString("state");
				address.postalCode = rs.getString("postal_code");
				address.country = rs.getString("country");
				demographics.ageGroup = rs.getString("age_group");
				demographics.maritalStatus = rs.getString("marital_status");
				demographics.education = rs.getString("education");
				demographics.occupation = rs.getString("occupation");
				hrData.returnDate = rs.getTimestamp("return_date");
				hrData.consultant = rs.getString("consultant");
				for (int i = 0; i < CUSTOM_FIELDS; i++) {
					customFields[i] = rs.getString("custom" + (i + 1));
				}
			}
		}
		attributes.clear();
		try (PreparedStatement statement = connection.prepareStatement("SELECT attribute_key, attribute_value FROM user_attributes WHERE user_id = ?")) {
			statement.setString(1, userId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					attributes.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		return true;
	}

	/**
	 * Stores this user: a new record when {@code create} is set, else an update of the existing one.
	 * With {@code saveAttributes} the attributes are written too.
	 */
	public void save(ContextManager context, Connection connection, boolean create, boolean saveAttributes) {
		try {
			String sql = create
					? "INSERT INTO users (" + COLUMNS + ") VALUES (" + "?, ".repeat(COLUMNS.split(",").length - 1) + "?)"
					: "UPDATE users SET " + COLUMNS.substring(COLUMNS.indexOf(',') + 1).trim().replace(",", " = ?,") + " = ? WHERE user_id = ?";
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				int i = 1;
				if (create) {
					statement.setString(i++, userId);
				}
				statement.setString(i++, loginName);
				statement.setString(i++, firstName);
				statement.setString(i++, middleName);
				statement.setString(i++, lastName);
				statement.setString(i++, alternateName);
				statement.setString(i++, email);
				statement.setString(i++, languageId);
				statement.setString(i++, timeZone);
				statement.setString(i++, dateFormat);
				statement.setString(i++, primaryGroup);
				statement.setString(i++, department);
				statement.setString(i++, company);
				statement.setString(i++, assignmentId);
				statement.setBoolean(i++, selfRegistered);
				statement.setString(i++, address.line1);
				statement.setString(i++, address.line2);
				statement.setString(i++, address.city);
				statement.setString(i++, address.state);
				statement.setString(i++, address.postalCode);
				statement.setString(i++, address.country);
				statement.setString(i++, demographics.ageGroup);
				statement.setString(i++, demographics.maritalStatus);
				statement.setString(i++, demographics.education);
				statement.setString(i++, demographics.occupation);
				statement.setTimestamp(i++, hrData.returnDate);
				statement.setString(i++, hrData.consultant);
				for (String field : customFields) {
					statement.setString(i++, field);
				}
				if (!create) {
					statement.setString(i++, userId);
				}
				statement.executeUpdate();
			}
			if (saveAttributes) {
				try (PreparedStatement delete = connection.prepareStatement("DELETE FROM user_attributes WHERE user_id = ?")) {
					delete.setString(1, userId);
					delete.executeUpdate();
				}
				try (PreparedStatement insert = connection.prepareStatement("INSERT INTO user_attributes (user_id, attribute_key, attribute_value) VALUES (?, ?, ?)")) {
					for (Map.Entry<String, String> attribute : attributes.entrySet()) {
						insert.setString(1, userId);
						insert.setString(2, attribute.getKey());
						insert.setString(3, attribute.getValue());
						insert.addBatch();
					}
					insert.executeBatch();
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Could not save user " + userId, e);
		}
	}

	public String getId() {
		return userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginId() {
		return loginName;
	}

	/** The user's name, for the name formats. */
	public PersonName getName() {
		return new PersonName(userId, loginName, firstName, middleName, lastName);
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAlternateName() {
		return alternateName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLanguageId() {
		return languageId;
	}

	/** The user's locale, from the language id ("en_US" or "en-US"); the default locale if none is set. */
	public Locale getLocale() {
		return languageId == null || languageId.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(languageId.replace('_', '-'));
	}

	public TimeZone getTimeZone() {
		return timeZone == null || timeZone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getPrimaryGroup() {
		return primaryGroup;
	}

	public String getDepartment() {
		return department;
	}

	public String getCompany() {
		return company;
	}

	public String getAssignmentId() {
		return assignmentId;
	}

	public void setSelfRegistered(boolean selfRegistered) {
		this.selfRegistered = selfRegistered;
	}

	public Address getAddress() {
		return address;
	}

	public Demographics getDemographics() {
		return demographics;
	}

	public HrData getHrData() {
		return hrData;
	}

	/** Custom field 1 to 10; "" when it is not set. */
	public String getCustomField(int number) {
		String value = customFields[number - 1];
		return value != null ? value : "";
	}

	public void setCustomField(int number, String value) {
		customFields[number - 1] = value;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public String getAttribute(int key) {
		return attributes.get(String.valueOf(key));
	}

	public String getAttributeValue(String key) {
		return attributes.get(key);
	}

	/** A user's postal address. */
	public static class Address {
		private String line1;
		private String line2;
		private String city;
		private String state;
		private String postalCode;
		private String country;

		public String getLine1() {
			return line1;
		}

		public void setLine1(String line1) {
			this.line1 = line1;
		}

		public String getLine2() {
			return line2;
		}

		public void setLine2(String line2) {
			this.line2 = line2;
		}

		public String getCity() {
			return city;
		}

		public String getState() {
			return state;
		}

		public String getPostalCode() {
			return postalCode;
		}

		public String getCountry() {
			return country;
		}
	}

	/** What a user tells of himself at registration. */
	public static class Demographics {
		private String ageGroup;
		private String maritalStatus;
		private String education;
		private String occupation;

		public String getAgeGroup() {
			return ageGroup;
		}

		public String getMaritalStatus() {
			return maritalStatus;
		}

		public String getEducation() {
			return education;
		}

		public String getOccupation() {
			return occupation;
		}
	}

	/** HR data of a user. */
	public static class HrData {
		private Timestamp returnDate;
		private String consultant;

		public Timestamp getReturnDate() {
			return returnDate;
		}

		public String getConsultant() {
			return consultant;
		}
	}
}
