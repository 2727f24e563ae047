package com.lorlator.appl;

import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.policy.CoursePolicy;
import com.lorlator.appl.policy.RegradeParams;
import com.lorlator.util.DateRange;
import com.lorlator.util.TitleAndId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A course (learning module) of the catalog: its identity, descriptive texts, forum and wiki
 * settings, completion requirements, windows and assigned users, as stored in the courses table
 * (users in course_users, module attributes in course_attributes).
 */
public class Course {

	/**
	 * read() takes each of these columns by name, so a column read there but missing here fails at
	 * runtime.
	 */
	private static final String COLUMNS = "course_id, code, title, description, keywords, category, language_id, version, revision, "
			+ "item_id, item_key, learning_id, parent_id, level, section_code, time_zone, module_settings, "
			+ "forum_enabled, forum_category, forum_id, wiki_space, date_comment_enabled, editable, "
			+ "esignature_required, exam_mandatory, evaluation_mandatory, has_assigned_tests, "
			+ "enrollment_start, enrollment_end, offering_start, offering_end";

	private String id;
	private String code;
	private String title;
	private String description;
	/**
	 * The keywords are never null; a course without any has an empty array.
	 */
	private String[] keywords = new String[0];
	private String category;
	private String languageId;
	private int version;
	private int revision;
	private String itemId;
	private String itemKey;
	private String learningId;
	private String parentId;
	private int level;
	private String sectionCode;
	private String timeZone;
	private String moduleSettings;
	private boolean forumEnabled;
	private boolean forumCategory;
	private int forumId;
	private String wikiSpace;
	private boolean dateCommentEnabled;
	private boolean editable;
	private boolean eSignatureRequired;
	private boolean examMandatory;
	private boolean evaluationMandatory;
	private boolean assignedTests;
	private boolean transcripts;
	private DateRange<Timestamp> enrollmentWindow = DateRange.unbounded();
	private DateRange<Timestamp> offeringWindow = DateRange.unbounded();
	private final List<String> audiences = new ArrayList<>();
	private final List<String> userIds = new ArrayList<>();
	private final Map<String, String> moduleAttributes = new LinkedHashMap<>();
	private final Map<String, CourseFilter> sessions = new LinkedHashMap<>();
	private boolean passed;
	/**
	 * This default (no regrades allowed, at most 0) stays in place when the course has no row in
	 * course_status_policies.
	 */
	private CoursePolicy policy = new CoursePolicy(new RegradeParams(false, 0));

	public Course(String id) {
		this.id = id;
	}

	/** The course with the given id; null if there is none. */
	public static Course find(Connection connection, String id) {
		if (id == null) {
			return null;
		}
		Map<String, Course> found = loadAll(connection, Collections.singletonList(id));
		return found.get(id);
	}

	/** The course with the given id; fails if there is none. */
	public static Course load(Connection connection, String id) {
		Course course = find(connection, id);
		if (course == null) {
			throw new IllegalArgumentException("No course " + id);
		}
		return course;
	}

	/** The courses with the given ids, by id; ids without a course are left out. */
	public static Map<String, Course> loadAll(Connection connection, Collection<String> ids) {
		return loadBy(connection, "course_id", ids);
	}

	public static List<Course> loadByIds(Connection connection, Collection<String> ids) {
		return new ArrayList<>(loadAll(connection, ids).values());
	}

	public static List<Course> loadByCodes(Connection connection, Collection<String> codes) {
		return new ArrayList<>(loadBy(connection, "code", codes).values());
	}

	private static Map<String, Course> loadBy(Connection connection, String column, Collection<String> keys) {
		Map<String, Course> courses = new LinkedHashMap<>();
		// With no keys, an empty map comes back without a query, since "IN ()" would not be valid
		// SQL.
		if (keys.isEmpty()) {
			return courses;
		}
		// Only the fixed column names course_id and code are joined into the SQL. The keys are
		// bound as parameters, one placeholder each.
		String sql = "SELECT " + COLUMNS + " FROM courses WHERE " + column + " IN (" + String.join(", ", Collections.nCopies(keys.size(), "?")) + ")";
		try {
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				int i = 1;
				for (String key : keys) {
					statement.setString(i++, key);
				}
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						Course course = new Course(rs.getString("course_id"));
						course.read(rs);
						// The map is keyed by course_id even when loading by code. With no ORDER
						// BY, entries follow the database's row order, not the order of the keys.
						courses.put(course.id, course);
					}
				}
			}
			// Details are read only after the main result set is closed. Each course then costs
			// seven more queries.
			for (Course course : courses.values()) {
				course.readDetails(connection);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Could not load courses " + keys, e);
		}
		return courses;
	}

	private void read(ResultSet rs) throws SQLException {
		code = rs.getString("code");
		title = rs.getString("title");
		description = rs.getString("description");
		String words = rs.getString("keywords");
		// The keywords are split on commas with the whitespace around them dropped: " a , b,c "
		// gives [a, b, c]. A blank value gives an empty array, while "a,,b" keeps an empty middle
		// keyword.
		keywords = words == null || words.trim().isEmpty() ? new String[0] : words.trim().split("\\s*,\\s*");
		category = rs.getString("category");
		languageId = rs.getString("language_id");
		version = rs.getInt("version");
		revision = rs.getInt("revision");
		itemId = rs.getString("item_id");
		itemKey = rs.getString("item_key");
		learningId = rs.getString("learning_id");
		parentId = rs.getString("parent_id");
		level = rs.getInt("level");
		sectionCode = rs.getString("section_code");
		timeZone = rs.getString("time_zone");
		moduleSettings = rs.getString("module_settings");
		forumEnabled = rs.getBoolean("forum_enabled");
		forumCategory = rs.getBoolean("forum_category");
		forumId = rs.getInt("forum_id");
		wikiSpace = rs.getString("wiki_space");
		dateCommentEnabled = rs.getBoolean("date_comment_enabled");
		editable = rs.getBoolean("editable");
		eSignatureRequired = rs.getBoolean("esignature_required");
		examMandatory = rs.getBoolean("exam_mandatory");
		evaluationMandatory = rs.getBoolean("evaluation_mandatory");
		assignedTests = rs.getBoolean("has_assigned_tests");
		enrollmentWindow = new DateRange<>(rs.getTimestamp("enrollment_start"), rs.getTimestamp("enrollment_end"));
		offeringWindow = new DateRange<>(rs.getTimestamp("offering_start"), rs.getTimestamp("offering_end"));
	}

	/**
	 * The lists and maps are appended to, not cleared, so this runs once per course, from loadBy.
	 */
	private void readDetails(Connection connection) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT session_id, code, name, description, learning_id, external_code, "
				+ "passing_score, time_zone, skipped, status FROM course_sessions WHERE course_id = ? ORDER BY code")) {
			statement.setString(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					String sessionId = rs.getString("session_id");
					// A NULL passing score reads as 0.
					sessions.put(sessionId, new CourseFilter(sessionId, rs.getString("code"), rs.getString("name"), rs.getString("description"), id, code,
							rs.getString("learning_id"), rs.getString("external_code"), rs.getFloat("passing_score"), rs.getString("time_zone"),
							rs.getBoolean("skipped"), PromptMode.fromCode(rs.getInt("status"))));
				}
			}
		}
		// This must follow the session query, because readSchedules only fills in sessions already
		// in the map.
		readSchedules(connection);
		try (PreparedStatement statement = connection.prepareStatement("SELECT user_id, audience FROM course_users WHERE course_id = ?")) {
			statement.setString(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// A course_users row may name a user, an audience or both. Null columns are
					// skipped.
					if (rs.getString(1) != null) {
						userIds.add(rs.getString(1));
					}
					if (rs.getString(2) != null) {
						audiences.add(rs.getString(2));
					}
				}
			}
		}
		try (PreparedStatement statement = connection.prepareStatement("SELECT attribute_key, attribute_value FROM course_attributes WHERE course_id = ?")) {
			statement.setString(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// Where an attribute key repeats, the later row wins.
					moduleAttributes.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM transcripts WHERE course_id = ?")) {
			statement.setString(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				// The flag is true when the course has at least one transcript row.
				transcripts = rs.next() && rs.getInt(1) > 0;
			}
		}
		try (PreparedStatement statement = connection.prepareStatement("SELECT passed, regrade_allowed, max_regrades FROM course_status_policies WHERE course_id = ?")) {
			statement.setString(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				// Without a policy row, the course keeps passed false and the default policy.
				if (rs.next()) {
					passed = rs.getBoolean(1);
					policy = new CoursePolicy(new RegradeParams(rs.getBoolean(2), rs.getInt(3)));
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getCourseCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** The description in the given locale; a course holds one description for all. */
	public String getDescription(Locale locale) {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getKeywords() {
		// A copy is returned, so callers cannot change the course's keywords.
		return keywords.clone();
	}

	public String getCategory() {
		return category;
	}

	public String getLanguageId() {
		return languageId;
	}

	public String getLanguage() {
		return languageId;
	}

	public int getVersion() {
		return version;
	}

	public int getRevision() {
		return revision;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemKey() {
		return itemKey;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getParentId() {
		return parentId;
	}

	public int getLevel() {
		return level;
	}

	public String getSectionCode() {
		return sectionCode;
	}

	public TimeZone getTimeZone() {
		// A null or empty zone falls back to the JVM default. An id TimeZone does not know reads
		// as GMT.
		return timeZone == null || timeZone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
	}

	/** The module's settings, in the text form ModuleSettings parses. */
	public String getModuleSettings() {
		return moduleSettings;
	}

	public Map<String, String> getModuleAttributes() {
		// This is the live map, so changes made to it change the course.
		return moduleAttributes;
	}

	/** How the course is charged for (its module attribute "chargeType"); no charge when it names none. */
	public com.lorlator.appl.charge.ChargeType getChargeType() {
		String type = moduleAttributes.get("chargeType");
		// A name that matches no ChargeType constant throws IllegalArgumentException.
		return type == null ? com.lorlator.appl.charge.ChargeType.NO_CHARGE : com.lorlator.appl.charge.ChargeType.valueOf(type);
	}

	/** Whether a trial course's registration requires its first field (module attribute "trialField1Required"). */
	public boolean isFirstTrialFieldRequired() {
		// parseBoolean is true only for "true" in any case, so a missing attribute reads as false.
		return Boolean.parseBoolean(moduleAttributes.get("trialField1Required"));
	}

	/** Whether a trial course's registration requires its second field (module attribute "trialField2Required"). */
	public boolean isSecondTrialFieldRequired() {
		return Boolean.parseBoolean(moduleAttributes.get("trialField2Required"));
	}

	public boolean isForumEnabled() {
		return forumEnabled;
	}

	public boolean isForumCategory() {
		return forumCategory;
	}

	public int getForumId() {
		return forumId;
	}

	public String getWikiSpace() {
		return wikiSpace;
	}

	public boolean isDateCommentEnabled() {
		return dateCommentEnabled;
	}

	public boolean isEditable() {
		return editable;
	}

	/** Whether users have transcript entries of the course. */
	public boolean hasTranscripts() {
		return transcripts;
	}

	public boolean isESignatureRequired() {
		return eSignatureRequired;
	}

	public void setESignatureRequired(boolean eSignatureRequired) {
		this.eSignatureRequired = eSignatureRequired;
	}

	public boolean isExamMandatory() {
		return examMandatory;
	}

	public void setExamMandatory(boolean examMandatory) {
		this.examMandatory = examMandatory;
	}

	public boolean isEvaluationMandatory() {
		return evaluationMandatory;
	}

	public void setEvaluationMandatory(boolean evaluationMandatory) {
		this.evaluationMandatory = evaluationMandatory;
	}

	public boolean hasAssignedTests() {
		return assignedTests;
	}

	/** When learners may enroll; either end may be open. */
	public DateRange<Timestamp> getEnrollmentWindow() {
		return enrollmentWindow;
	}

	/** When the course is offered; either end may be open. */
	public DateRange<Timestamp> getOfferingWindow() {
		return offeringWindow;
	}

	public DateRange<Timestamp> getDateRange() {
		return offeringWindow;
	}

	/** Whether the course is offered now. */
	public boolean isAccessible() {
		// This is checked against this JVM's clock at each call.
		return offeringWindow.contains(new Timestamp(System.currentTimeMillis()));
	}

	/** The sessions of the course, by session id, in code order. */
	public Map<String, CourseFilter> getSessions() {
		// This is the live map, in the order readDetails put the sessions in.
		return sessions;
	}

	public Map<String, CourseFilter> getFilters() {
		return sessions;
	}

	/** Whether the course is opened in the knowledge center (its module attribute knowledgeCenter). */
	public boolean isKnowledgeCenterEnabled() {
		return Boolean.parseBoolean(moduleAttributes.get("knowledgeCenter"));
	}

	/** The id (path) of the course's image (its module attribute imageId); null where it has none. */
	public String getImageId() {
		return moduleAttributes.get("imageId");
	}

	public List<String> getAudiences() {
		return audiences;
	}

	public List<String> getUserIds() {
		return userIds;
	}

	/** The learning type of the course and the launcher type of its content, read by loadKind. */
	private com.lorlator.appl.allocation.Module kind;
	private int launcherType;

	/** Reads the course's learning type (courses.learning_type; the course with sessions where none is set) and launcher type. */
	public void loadKind(Connection connection) {
		try (PreparedStatement statement = connection.prepareStatement("SELECT learning_type, launcher_type FROM courses WHERE course_id = ?")) {
			statement.setString(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				if (rs.next()) {
					// A NULL learning type reads as ROOT. When no row is found, kind stays null
					// and launcherType stays 0.
					kind = rs.getString(1) == null ? com.lorlator.appl.allocation.Module.ROOT : com.lorlator.appl.allocation.Module.fromKey(rs.getString(1));
					launcherType = rs.getInt(2);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The learning type of course " + id + " can't be read: " + e.getMessage(), e);
		}
	}

	/** The learning type, once loadKind has read it. */
	public com.lorlator.appl.allocation.Module getKind() {
		return kind;
	}

	/** The course as the holder of its sessions. */
	public com.lorlator.appl.enrollment.ContainerNode getSessionContainer() {
		// The container reads this course's session map and launcher type at each call, so later
		// changes show through. getSessionIds returns a copy of the ids and does not use the
		// connection.
		return new com.lorlator.appl.enrollment.ContainerNode() {
			@Override
			public List<String> getSessionIds(Connection connection) {
				return new ArrayList<>(sessions.keySet());
			}

			@Override
			public com.google.common.base.Optional<CourseFilter> findSession(String sessionId) {
				return com.google.common.base.Optional.fromNullable(sessions.get(sessionId));
			}

			@Override
			public Map<String, CourseFilter> getSessions() {
				return sessions;
			}

			@Override
			public CourseFilter getSession(String sessionId) {
				return sessions.get(sessionId);
			}

			@Override
			public int getLauncherType() {
				return launcherType;
			}
		};
	}

	/** Its title with its code and id, for the site's title format. */
	public TitleAndId getTitleAndId() {
		return new TitleAndId(getTitle(), getCode(), getId());
	}

	/** Whether the course completes with the status Passed (its status policy). */
	public boolean isPassed() {
		return passed;
	}

	/** The course's status policy: its regrade settings. */
	public CoursePolicy getPolicy() {
		return policy;
	}

	/** Reads when each session runs, whether it is hidden, and the user groups it is limited to (course_session_groups). */
	private void readSchedules(Connection connection) throws SQLException {
		Map<String, List<String>> groups = new LinkedHashMap<>();
		try (PreparedStatement statement = connection.prepareStatement("SELECT g.session_id, g.group_id FROM course_session_groups g "
				+ "JOIN course_sessions s ON s.session_id = g.session_id WHERE s.course_id = ?")) {
			statement.setString(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// Group ids are collected per session id, in row order.
					groups.computeIfAbsent(rs.getString(1), k -> new ArrayList<>()).add(rs.getString(2));
				}
			}
		}
		try (PreparedStatement statement = connection.prepareStatement("SELECT session_id, start_date, end_date, hidden FROM course_sessions WHERE course_id = ?")) {
			statement.setString(1, id);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// Rows for sessions not already in the map are skipped.
					CourseFilter session = sessions.get(rs.getString(1));
					if (session != null) {
						// A session without group rows gets an empty list, which makes it visible
						// to everyone.
						session.setSchedule(rs.getTimestamp(2), rs.getTimestamp(3), rs.getBoolean(4),
								groups.containsKey(rs.getString(1)) ? groups.get(rs.getString(1)) : Collections.<String>emptyList());
					}
				}
			}
		}
	}

	/** Whether the course is taught in a virtual classroom. */
	private boolean virtualClassroom;

	public boolean isVirtualClassroom() {
		return virtualClassroom;
	}

	public void setVirtualClassroom(boolean virtualClassroom) {
		this.virtualClassroom = virtualClassroom;
	}

	/** The learner's record of a session of the course for an enrollment: the session and the learning type it is taken as. */
	public com.lorlator.dao.session.SessionRecord loadSessionRecord(com.lorlator.appl.user.User learner, String sessionId, Connection connection) {
		// A null session id gives a record of the course itself rather than a session.
		return new com.lorlator.dao.session.SessionRecord(sessionId, sessionId == null ? com.lorlator.appl.allocation.Module.COURSE : com.lorlator.appl.allocation.Module.SESSION);
	}
}
