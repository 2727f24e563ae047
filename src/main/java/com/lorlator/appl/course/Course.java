package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * A course in a user's course tree, built from the user's transcript entry for it: its codes and
 * title, its place in the tree (its parent), the shared course it stands for, its status, and
 * whether the user may open it.
 */
public class Course extends com.lorlator.appl.CachedObject implements com.lorlator.appl.CatalogItem {

	public String courseId;
	public String itemId;
	public String moduleId;
	public String title;

	private String id;
	private String code;
	private String parentId;
	private String sharedKey;
	private String enrollmentId;
	private String linkName;
	private String note;
	private CourseStatus status;
	private Timestamp dueDate;
	private boolean enabled;

	public Course() {
		super(null, null);
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getCourseId() {
		return courseId;
	}

	/** The id of the course, where the transcript of an unshared course is found. */
	public String courseId() {
		return courseId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	/** The item code of the course: the key it is listed under. */
	public String courseKey() {
		return code;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

	public boolean hasParent() {
		return parentId != null;
	}

	public void setSharedKey(final String sharedKey) {
		this.sharedKey = sharedKey;
	}

	/** A shared course stands for another: its transcript is found under the shared key. */
	public boolean isShared() {
		return sharedKey != null && !sharedKey.isEmpty();
	}

	public String sharedId() {
		return sharedKey;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public void setEnrollmentId(final String enrollmentId) {
		this.enrollmentId = enrollmentId;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(final String linkName) {
		this.linkName = linkName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(final CourseStatus status) {
		this.status = status;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(final Timestamp dueDate) {
		this.dueDate = dueDate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/** The session of the course the user is enrolled in, its description, details and picture. */
	public String sessionId;
	public String description;
	public String details;
	public CourseLogo logo;

	private String type;

	/** The code of the course's learning type. */
	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	/** Tells the course's learners of its changes. */
	public CourseNotifier getNotifier() {
		return new CourseNotifier();
	}

	/** The launch data of a course with content (LanguageBundleService): its course type, the content's launch type and format, tracking, window and launcher. */
	private int courseType;
	private boolean trackCompletion;
	private boolean trackScore;
	private com.lorlator.export.ExportRecord settings;
	private com.lorlator.launch.Launcher launcher;
	private String contentFormat;
	private String launchType;
	private Integer windowWidth;
	private Integer windowHeight;
	private String windowOptions;
	/** Whether the course's content is locked: its launch settings are not applied again. */
	public boolean contentLocked;

	/** The course type (the version of its launch settings: 5 a resource, 14 an engine package, 15 an LTI tool). */
	public int getCourseType() {
		return courseType;
	}

	public void setType(final int courseType) {
		this.courseType = courseType;
	}

	public void setTrackCompletion(final boolean trackCompletion) {
		this.trackCompletion = trackCompletion;
	}

	public void setTrackScore(final boolean trackScore) {
		this.trackScore = trackScore;
	}

	public void setSettings(final com.lorlator.export.ExportRecord settings) {
		this.settings = settings;
	}

	public com.lorlator.launch.Launcher getLauncher() {
		return launcher;
	}

	public void setLauncher(final com.lorlator.launch.Launcher launcher) {
		this.launcher = launcher;
	}

	/** The course's launcher: the one set, else the one its type builds for its settings. */
	public com.lorlator.launch.Launcher loadLauncher(final java.sql.Connection connection) {
		if (launcher == null) {
			launcher = forType(courseType, getMode()).buildLauncher(connection, getCourseId(), settings);
		}
		return launcher;
	}

	public void setContentFormat(final String contentFormat) {
		this.contentFormat = contentFormat;
	}

	public void setLaunchType(final String launchType) {
		this.launchType = launchType;
	}

	public void setWindowWidth(final Integer windowWidth) {
		this.windowWidth = windowWidth;
	}

	public void setWindowHeight(final Integer windowHeight) {
		this.windowHeight = windowHeight;
	}

	public void setWindowOptions(final String windowOptions) {
		this.windowOptions = windowOptions;
	}

	/** The course's launch data as a course record (table course_bundle_records). */
	public com.lorlator.dao.content.LanguageRecord toLanguageRecord() {
		final com.lorlator.dao.content.LanguageRecord record = new com.lorlator.dao.content.LanguageRecord();
		record.setCourseId(getCourseId());
		record.setSettings(settings);
		record.setLaunchType(launchType);
		record.setContentFormat(contentFormat);
		record.setTrackCompletion(trackCompletion);
		record.setTrackScore(trackScore);
		record.setWindowWidth(windowWidth);
		record.setWindowHeight(windowHeight);
		record.setWindowOptions(windowOptions);
		record.setLauncher(launcher);
		return record;
	}

	/** Stores the course's texts (table courses) where they differ from the previous state of the course; the audit trail, where given, records it. */
	public void update(final java.sql.Connection connection, final com.lorlator.log.audit.AuditTrail audit, final Course previous) {
		try (java.sql.PreparedStatement ps = connection.prepareStatement("UPDATE courses SET title = ?, description = ? WHERE course_id = ?")) {
			ps.setString(1, getTitle());
			ps.setString(2, getSummary());
			ps.setString(3, getId());
			ps.executeUpdate();
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
		if (audit != null) {
			audit.record(connection, getId(), previous == null ? null : previous.getTitle(), getTitle());
		}
	}

	/** The sessions of the course that are active (their catalog entries). */
	public java.util.Collection<com.lorlator.appl.CatalogEntry> getActiveSessions() {
		return getSessions().values();
	}

	/** A course template: a new course takes its type, launcher and launch settings. */
	public static Course fromTemplate(final Course template, final com.lorlator.appl.allocation.Module mode) {
		final Course course = new Course();
		course.setMode(mode);
		if (template != null) {
			course.courseType = template.courseType;
			course.settings = template.settings;
			course.launcher = template.launcher;
		}
		return course;
	}

	/** The course type of a content's launch type (its type number; else that of its content format), 0 when neither is one. */
	public static int typeOf(final String launchType, final String contentFormat) {
		for (String code : new String[] { launchType, contentFormat }) {
			if (code != null && code.matches("\\d+")) {
				return Integer.parseInt(code);
			}
		}
		return 0;
	}

	/** The launch kind of the course type (all modes launch a type alike). */
	public static com.lorlator.launch.LaunchKind forType(final int courseType, final com.lorlator.appl.allocation.Module mode) {
		return new com.lorlator.launch.LaunchKind(courseType);
	}

	/** The launch kind of the mode, whatever the course type (for the groups it links revisions into). */
	public static com.lorlator.launch.LaunchKind forMode(final com.lorlator.appl.allocation.Module mode) {
		return new com.lorlator.launch.LaunchKind(0);
	}
}
