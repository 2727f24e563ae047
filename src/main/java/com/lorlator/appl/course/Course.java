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
		// Same value as getCourseId.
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
		// An empty key counts as unshared, the same as null.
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

	/** When the user completed the course; null where the user has not. */
	private Timestamp endDate;

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(final Timestamp endDate) {
		this.endDate = endDate;
	}

	/** The user's enrollment in the course, as the transcript holds it; null where there is none. */
	public com.lorlator.appl.transcript.Enrollment2 parentEnrollment;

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
		// A new notifier on every call; none is kept on the course.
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

	/**
	 * Overloads setType(String): this one sets the course type, the other sets the learning type
	 * code, and the two are separate fields.
	 */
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
		// Built once and kept: later changes to the course type or settings do not rebuild a
		// launcher already set.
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
		// Copied as it stands; nothing is built here. It stays null unless it was set, taken from
		// a template or built by loadLauncher.
		record.setLauncher(launcher);
		return record;
	}

	/** Stores the course's texts (table courses) where they differ from the previous state of the course; the audit trail, where given, records it. */
	public void update(final java.sql.Connection connection, final com.lorlator.log.audit.AuditTrail audit, final Course previous) {
		try (java.sql.PreparedStatement ps = connection.prepareStatement("UPDATE courses SET title = ?, description = ? WHERE course_id = ?")) {
			ps.setString(1, getTitle());
			// The description column is written from getSummary, not from the description field of
			// this class.
			ps.setString(2, getSummary());
			// Keyed by getId, which is set apart from the public courseId field.
			ps.setString(3, getId());
			ps.executeUpdate();
		} catch (java.sql.SQLException e) {
			// On a database error nothing reaches the audit trail.
			throw new IllegalStateException(e);
		}
		if (audit != null) {
			// Recorded only after the update succeeded; with no previous course the old title is
			// null.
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
		// With no template the course keeps type 0 and no settings or launcher; only the mode is
		// set.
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
			// Only all-digit codes count, and the launch type is tried first. "14" with any format
			// gives 14; "html" with format "5" gives 5. An all-digit code beyond int range throws
			// NumberFormatException.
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

	// The course as an entry of a learner's course tree (appl.course.CourseItemTree): its keys, its
	// transcript entry, and what the tree's catalog lookups fill in.

	/** The key of the tree entry: the key of its transcript entry. */
	public String ownerKey;
	/** The course id the entry's launchable course is found under. */
	public String upi;
	/** The class (linked session) of the entry; null when it links none. */
	public String linkedPath;
	public com.lorlator.appl.transcript.Transcript transcriptEntry;

	private com.lorlator.appl.allocation.Module kind;
	private String courseCode;
	private String sectionCode;
	private String pathKey;
	private String parentKey;
	private String linkedKey;
	private String groupName;
	private String languageCode;
	private String languageName;
	private String displayTitle;
	private ScoringMethod level;
	private int order;
	private int attempts;
	private int dueDays;
	private Double score;
	private Timestamp startTime;
	private Timestamp loadedAt;
	private Boolean flagged;
	private boolean required;
	private boolean mandatory;
	private boolean locked;
	private boolean hidden;
	private boolean pending;
	private com.lorlator.dao.binding.LearningObject languageBundle;

	public String getCode() {
		return code;
	}

	/** The key of the tree entry (its code). */
	public String getKey() {
		// courseKey, getCode and getKey all return the code field, so setCode changes the key the
		// entry is listed and looked up under.
		return code;
	}

	public String getSharedKey() {
		return sharedKey;
	}

	public com.lorlator.appl.allocation.Module getKind() {
		return kind;
	}

	public void setKind(final com.lorlator.appl.allocation.Module kind) {
		this.kind = kind;
	}

	public void setCourseCode(final String courseCode) {
		this.courseCode = courseCode;
		// upi follows the course code only here; setScopeInfo replaces courseCode without touching
		// upi, so the two can differ.
		this.upi = courseCode;
	}

	public String getSectionCode() {
		return sectionCode;
	}

	public void setSection(final String sectionCode) {
		this.sectionCode = sectionCode;
	}

	/** The course code the entry's catalog data is kept under. */
	public String getPathKey() {
		// With no path key set, the course code is used.
		return pathKey != null ? pathKey : courseCode;
	}

	/** The key of the entry this one is nested under, if any. */
	public String getParentKey() {
		return parentKey;
	}

	public com.google.common.base.Optional<String> getGroupId() {
		// Absent when the entry is not nested under another.
		return com.google.common.base.Optional.fromNullable(parentKey);
	}

	public String getLinkedKey() {
		return linkedKey;
	}

	public void setLinkedKey(final String linkedKey) {
		this.linkedKey = linkedKey;
	}

	/** Whether the entry links to another entry of the tree. */
	public boolean isLinked() {
		// No link, or a link to the entry's own code, does not count as linked.
		return linkedKey != null && !linkedKey.equals(code);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(final String groupName) {
		this.groupName = groupName;
	}

	public void setLanguageCode(final String languageCode) {
		this.languageCode = languageCode;
	}

	public void setLanguageName(final String languageName) {
		this.languageName = languageName;
	}

	public void setDisplayTitle(final String displayTitle) {
		this.displayTitle = displayTitle;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setLevel(final ScoringMethod level) {
		this.level = level;
	}

	public void setOrder(final int order) {
		this.order = order;
	}

	public void setAttempts(final int attempts) {
		this.attempts = attempts;
	}

	public void setDueDays(final int dueDays) {
		this.dueDays = dueDays;
	}

	public void setScore(final Double score) {
		this.score = score;
	}

	public void setStartTime(final Timestamp startTime) {
		this.startTime = startTime;
	}

	/** Marks when the entry was reloaded. */
	public void setLoadedAt(final Timestamp loadedAt) {
		this.loadedAt = loadedAt;
	}

	public void setFlagged(final Boolean flagged) {
		this.flagged = flagged;
	}

	/** Whether the entry is selected (flagged) in the section table of its linked record. */
	public boolean isSelected() {
		// An unset (null) flag reads as not selected.
		return Boolean.TRUE.equals(flagged);
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

	public void setMandatory(final boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setLocked(final boolean locked) {
		this.locked = locked;
	}

	public void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setPending(final boolean pending) {
		this.pending = pending;
	}

	/** Whether the entry is still open: not started or in process. */
	public boolean isOpen() {
		return CourseStatus.isEnrolled(status);
	}

	public void setTranscriptEntry(final com.lorlator.appl.transcript.Transcript transcriptEntry) {
		this.transcriptEntry = transcriptEntry;
	}

	public com.lorlator.dao.binding.LearningObject getLearningObject() {
		return languageBundle;
	}

	public void setLanguageBundle(final com.lorlator.dao.binding.LearningObject languageBundle) {
		this.languageBundle = languageBundle;
	}

	private String catalogId;
	private com.lorlator.appl.CourseScope scope;
	private String stateCode;
	private String location;
	private String term;
	private int maxSeats;
	private int availableSeats;
	private String room;
	private String handlerKey;
	private String handlerTitle;
	private String handlerState;
	private String ownerId;
	private ScheduleWindow window;
	private int seats;
	private boolean reserved;
	private com.lorlator.appl.CourseRecord courseInfo;

	/** Numbers the items in the order given (their positions from 0). */
	public static void prepareAll(final java.util.List<Course> items) {
		for (int i = 0; i < items.size(); i++) {
			// Every item is renumbered from 0 in list order: three items get 0, 1 and 2, whatever
			// they held before.
			items.get(i).setPosition(i);
		}
	}

	/** The catalog data of the item's module: its catalog, scope, codes and state. */
	public void setScopeInfo(final String catalogId, final com.lorlator.appl.CourseScope scope, final String pathKey, final String code,
			final String sectionCode, final String stateCode) {
		this.catalogId = catalogId;
		this.scope = scope;
		this.pathKey = pathKey;
		this.courseCode = code;
		// A null section code keeps the section already set, while null values for the other
		// fields overwrite them.
		if (sectionCode != null) {
			this.sectionCode = sectionCode;
		}
		this.stateCode = stateCode;
	}

	/** Where and when the item's module is held, and its seats. */
	public void setRecordInfo(final String location, final String term, final int maxSeats, final int availableSeats, final String room) {
		this.location = location;
		this.term = term;
		this.maxSeats = maxSeats;
		this.availableSeats = availableSeats;
		this.room = room;
	}

	/** The handler that runs the item. */
	public void setHandlerInfo(final String handlerKey, final String handlerTitle, final String handlerState) {
		this.handlerKey = handlerKey;
		this.handlerTitle = handlerTitle;
		this.handlerState = handlerState;
	}

	/** The item's session: who holds it, when it runs, its free seats and whether it is full. */
	public void setScheduleInfo(final String ownerId, final ScheduleWindow window, final int seats, final boolean reserved) {
		this.ownerId = ownerId;
		this.window = window;
		this.seats = seats;
		this.reserved = reserved;
	}

	/** The catalog record of the item's launchable course. */
	public void setCourseInfo(final com.lorlator.appl.CourseRecord courseInfo) {
		this.courseInfo = courseInfo;
	}

	/** Reads the item's progress again: the status of its transcript record. */
	public void load(final java.sql.Connection connection) {
		try {
			// Looked up by the entry's code; a missing record leaves the status and transcript
			// entry as they were.
			final com.lorlator.appl.transcript.Transcript record = new com.lorlator.dao.transcript.TranscriptDao(connection).get(code);
			if (record != null) {
				setStatus(record.getStatus());
				this.transcriptEntry = record;
			}
		} catch (java.sql.SQLException e) {
			// Database errors surface unchecked.
			throw new IllegalStateException(e);
		}
	}

	public void setParentKey(final String parentKey) {
		this.parentKey = parentKey;
	}

	/** When the item's session runs. */
	public void setWindow(final ScheduleWindow window) {
		this.window = window;
	}

	/** Whether a session must still be chosen for the entry: for a shared entry, for the entry of the tree it shares. */
	public boolean needsSessionSelection(final java.sql.Connection connection, final CourseItemTree tree) {
		// Sharing is followed one level only: the owner's own status is checked even if it is
		// SHARED too. An owner that is not found gives false.
		final Course owner = getStatus() == CourseStatus.SHARED ? tree.findItemByCode(connection, getSharedKey()) : this;
		return owner != null && owner.getStatus() == CourseStatus.SELECT_SESSION_NEEDED;
	}

	private final ContentInfo contentInfo = new ContentInfo();

	/** The structured content the course launches. */
	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	/** The structured content of a course: the id of its content package; null where it has none. */
	public static class ContentInfo {
		public String contentPackage;
	}
}
