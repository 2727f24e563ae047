package com.lorlator.appl.allocation;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A session of a course: when and where it is held, its codes, time zone, seats and enrollment
 * status.
 */
public class CourseSession extends CourseItem {

	private String courseKey;
	private String sessionId;
	private String sessionCode;
	private String catalogCode;
	private String controlCode;
	private String linkCode;
	private String nameCode;
	private String itemId;
	private String moduleId;
	private String moduleTitle;
	private String displayName;
	private String edition;
	private String userId;
	private String primaryUserKey;
	private String secondaryUserKey;
	private String provider;
	private String registrationText;
	private String venue;
	private Timestamp dueDate;
	private Timestamp paymentDeadline;
	private Timestamp completionCutoff;
	private Timestamp deadline;
	private int deadlineDays;
	private int capacity;
	private int enrolledCount;
	private int rolloverCount;
	private boolean active;
	private boolean needsReschedule;
	private String learningType;
	private Timestamp enrollStartDate;
	private Timestamp enrollEndDate;
	/**
	 * This starts as the shared immutable empty list; the instructor methods replace the list
	 * instead of changing it in place.
	 */
	private List<UserName> instructors = Collections.emptyList();
	private String webExSessionKey;
	private com.lorlator.adapters.virtualclassroom.reporting.api.schedule.VendorSession vendorSession;
	private com.lorlator.appl.esignature.ESignature eSignature;
	private String schedule;
	private boolean created;
	private boolean instructorsChanged;
	private boolean updated;
	private com.lorlator.appl.course.CompositeEnrollment course;

	public CourseSession(final String id, final String courseId, final int capacity) {
		// A session made this way has no code and no enrollment status.
		super(courseId, id, null, null);
		this.capacity = capacity;
	}

	/**
	 * A new session of the course, with a new id, of the course's learning type, listed under the
	 * catalog code given, offered by the domain given, with the site's session defaults as its details.
	 */
	public CourseSession(final String domainId, final String courseId, final Module type, final String catalogCode,
			final String defaults) {
		// Each call draws a fresh random UUID as the session id, and the session starts ACTIVE.
		super(courseId, java.util.UUID.randomUUID().toString(), null, EnrollmentStatus.ACTIVE);
		this.provider = domainId;
		this.catalogCode = catalogCode;
		// A null type leaves the learning type null, which getModule gives back as null.
		this.learningType = type == null ? null : type.key;
		setDetails(defaults);
	}

	/** A session with its code and its enrollment status. */
	public CourseSession(final String id, final String courseId, final String code, final EnrollmentStatus status,
			final int capacity) {
		super(courseId, id, code, status);
		this.capacity = capacity;
	}

	/** The seats left: capacity less the users enrolled, never below zero. */
	public int getRemainingSeats() {
		// Over-enrollment shows as zero, not a negative count; capacity 20 with 23 enrolled gives
		// 0.
		return Math.max(0, capacity - enrolledCount);
	}

	public boolean hasRegistrationText() {
		// Empty text counts as no text.
		return registrationText != null && !registrationText.isEmpty();
	}

	public String getCourseKey() {
		return courseKey;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(final String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getCatalogCode() {
		return catalogCode;
	}

	public String getControlCode() {
		return controlCode;
	}

	public String getLinkCode() {
		return linkCode;
	}

	public String getNameCode() {
		return nameCode;
	}

	public String getItemId() {
		return itemId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getModuleTitle() {
		return moduleTitle;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEdition() {
		return edition;
	}

	public String getUserId() {
		return userId;
	}

	public String getPrimaryUserKey() {
		return primaryUserKey;
	}

	public String getSecondaryUserKey() {
		return secondaryUserKey;
	}

	public String getProvider() {
		return provider;
	}

	public String getRegistrationText() {
		return registrationText;
	}

	public String getVenue() {
		return venue;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public Timestamp getPaymentDeadline() {
		return paymentDeadline;
	}

	public Timestamp getCompletionCutoff() {
		return completionCutoff;
	}

	public void setDeadline(final Timestamp deadline) {
		this.deadline = deadline;
	}

	public void setDeadlineDays(final int deadlineDays) {
		this.deadlineDays = deadlineDays;
	}

	public int getCapacity() {
		return capacity;
	}

	public int getEnrolledCount() {
		return enrolledCount;
	}

	public int getRolloverCount() {
		return rolloverCount;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setNeedsReschedule(final boolean needsReschedule) {
		this.needsReschedule = needsReschedule;
	}

	public void setModuleId(final String moduleId) {
		this.moduleId = moduleId;
	}

	public void setModuleTitle(final String moduleTitle) {
		this.moduleTitle = moduleTitle;
	}

	public void setVenue(final String venue) {
		this.venue = venue;
	}

	public void setEnrolledCount(final int enrolledCount) {
		this.enrolledCount = enrolledCount;
	}

	/** The learning type (kind of delivery) of the session, or null. */
	public Module getModule() {
		return learningType == null ? null : Module.fromLabel(learningType);
	}

	public void setLearningType(final String learningType) {
		this.learningType = learningType;
	}

	/** The venue by the name of its facility where the map of facilities has it. */
	public String getVenue(final MessageBundle bundle, final Map<String, String> locations) {
		// A null venue, or one the map lacks, is returned unchanged. The map itself must not be
		// null here.
		return venue != null && locations.containsKey(venue) ? locations.get(venue) : venue;
	}

	/** The seats left, as shown. */
	public String getRemainingSeats(final Connection connection, final MessageBundle bundle, final ContextSettings settings) {
		return String.valueOf(getRemainingSeats());
	}

	public Timestamp getEnrollStartDate() {
		return enrollStartDate;
	}

	public Timestamp getEnrollEndDate() {
		return enrollEndDate;
	}

	public void setEnrollmentPeriod(final Timestamp enrollStartDate, final Timestamp enrollEndDate) {
		this.enrollStartDate = enrollStartDate;
		this.enrollEndDate = enrollEndDate;
	}

	/** Whether the session was made since it was read, and is to be stored. */
	public boolean isCreated() {
		return created;
	}

	public void setCreated(final boolean created) {
		this.created = created;
	}

	/** Whether the session was changed since it was read, and is to be stored. */
	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(final boolean updated) {
		this.updated = updated;
	}

	private boolean notify;

	/** Whether the session's learners are to be told of its change (of its deadline). */
	public void setNotify(final boolean notify) {
		this.notify = notify;
	}

	/** The course the session belongs to. */
	public void setCourse(final com.lorlator.appl.course.CompositeEnrollment course) {
		this.course = course;
	}

	/** Takes every instructor off the session. */
	public void clearInstructors() {
		// A new list is assigned because the current one may be the immutable empty default.
		// Setting the flag makes save rewrite the stored instructors.
		this.instructors = new java.util.ArrayList<UserName>();
		this.instructorsChanged = true;
	}

	/** Adds the user of that key, with that name, to the instructors of the session. */
	public void addInstructor(final String userKey, final UserName name) {
		// The list is copied before adding, since the current list may be unmodifiable (the empty
		// default, or one passed to setInstructors).
		final List<UserName> all = new java.util.ArrayList<UserName>(instructors);
		for (final UserName instructor : all) {
			// A user already listed under that key is skipped and leaves the flag as it was. A
			// null key never matches, so that name is always added.
			if (userKey != null && userKey.equals(instructor.getUserKey())) {
				return;
			}
		}
		all.add(name);
		this.instructors = all;
		this.instructorsChanged = true;
	}

	/** The key of the session's meeting on the meeting server; null where it has none. */
	public String getWebExSessionKey() {
		return webExSessionKey;
	}

	public void setWebExSessionKey(final String webExSessionKey) {
		this.webExSessionKey = webExSessionKey;
	}

	/** The session's meeting as the meeting server's records keep it; null until read. */
	public com.lorlator.adapters.virtualclassroom.reporting.api.schedule.VendorSession getVendorSession() {
		return vendorSession;
	}

	public void setVendorSession(final com.lorlator.adapters.virtualclassroom.reporting.api.schedule.VendorSession vendorSession) {
		this.vendorSession = vendorSession;
	}

	/** The e-signature settings the changes of the session are signed with. */
	public void setSignature(final com.lorlator.appl.esignature.ESignature eSignature) {
		this.eSignature = eSignature;
	}

	/** The schedule of the session as shown, in its time zone. */
	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(final String schedule) {
		this.schedule = schedule;
	}

	/**
	 * Stores the session (table course_sessions) with its start and end, and, where they were
	 * changed, the instructors of its course (table course_instructors), over the connection of the
	 * change.
	 */
	public void save(final com.lorlator.appl.transcript.context.TranscriptContext change) {
		final Connection connection = change.getConnection();
		try {
			// The UPDATE below changes no row, without error, if course_sessions has no row for
			// this id.
			saveBase(change.getAppContext(), connection);
			try (java.sql.PreparedStatement ps = connection.prepareStatement("UPDATE course_sessions SET start_date = ?, end_date = ? WHERE session_id = ?")) {
				// A session without a date range stores null for both start and end.
				ps.setTimestamp(1, getDateRange() == null ? null : getDateRange().start.orNull());
				ps.setTimestamp(2, getDateRange() == null ? null : getDateRange().end.orNull());
				ps.setString(3, getId());
				ps.executeUpdate();
			}
			// Only clearInstructors and addInstructor set this flag. A list given through
			// setInstructors alone is therefore not written.
			if (!instructorsChanged) {
				return;
			}
			// Deleting before inserting makes the stored rows exactly the instructors held, for
			// the whole course. An empty list leaves the course with none.
			try (java.sql.PreparedStatement delete = connection.prepareStatement("DELETE FROM course_instructors WHERE course_id = ?");
					java.sql.PreparedStatement insert = connection.prepareStatement("INSERT INTO course_instructors (course_id, user_id) VALUES (?, ?)")) {
				delete.setString(1, getCourseId());
				delete.executeUpdate();
				for (final UserName instructor : instructors) {
					insert.setString(1, getCourseId());
					insert.setString(2, instructor.getUserKey());
					insert.executeUpdate();
				}
			}
		} catch (java.sql.SQLException e) {
			// SQL failures from any step surface unchecked, and later steps are not run.
			throw new IllegalStateException(e);
		}
	}

	public List<UserName> getInstructors() {
		return instructors;
	}

	/**
	 * The list is kept as given, and this does not mark the instructors as changed.
	 */
	public void setInstructors(final List<UserName> instructors) {
		this.instructors = instructors;
	}

	/** The primary and secondary person of the session, where known. */
	private UserName primaryUser;
	private UserName secondaryUser;

	public UserName getPrimaryUser() {
		return primaryUser;
	}

	public void setPrimaryUser(final UserName primaryUser) {
		this.primaryUser = primaryUser;
	}

	public UserName getSecondaryUser() {
		return secondaryUser;
	}

	public void setSecondaryUser(final UserName secondaryUser) {
		this.secondaryUser = secondaryUser;
	}

	public void setPrimaryUserKey(final String primaryUserKey) {
		this.primaryUserKey = primaryUserKey;
	}

	public void setSecondaryUserKey(final String secondaryUserKey) {
		this.secondaryUserKey = secondaryUserKey;
	}

	/** The people who approve enrollments in the session. */
	private List<UserName> approvers = Collections.emptyList();

	public List<UserName> getApprovers() {
		return approvers;
	}

	public void setApprovers(final List<UserName> approvers) {
		this.approvers = approvers;
	}

	/** The module that holds the session, once bound. */
	private com.lorlator.appl.enrollment.CourseContainer container;

	public void bindContainer(final com.lorlator.appl.enrollment.CourseContainer container) {
		this.container = container;
	}

	public com.lorlator.appl.enrollment.CourseContainer getContainer() {
		return container;
	}

	/** When the session starts: the start of its dates, or null. */
	public Timestamp getStartTime() {
		return getDateRange() == null ? null : getDateRange().start.orNull();
	}

	/** When the session ends: the end of its dates, or null. */
	public Timestamp getEndTime() {
		return getDateRange() == null ? null : getDateRange().end.orNull();
	}

	/** Whether the session limits its seats and has none left. */
	public boolean isFull() {
		// A capacity of zero or less means the session is never full, however many are enrolled.
		return capacity > 0 && getRemainingSeats() == 0;
	}

	/** Whether the session is no longer active. */
	public boolean isArchived() {
		return !active;
	}

	/**
	 * Sessions take plain ACTIVE enrollment until set otherwise.
	 */
	private EnrollmentState enrollmentState = EnrollmentState.ACTIVE;

	/** How the session takes enrollments. */
	public EnrollmentState getEnrollmentState() {
		return enrollmentState;
	}

	public void setEnrollmentState(final EnrollmentState enrollmentState) {
		this.enrollmentState = enrollmentState;
	}

	/** The period users may register in: the session's enrollment period. */
	@Override
	public com.lorlator.util.Range<Timestamp> getRegistrationRange() {
		// A new range is built on each call; either end is null where no enrollment period was
		// set.
		return new com.lorlator.util.Range<Timestamp>(enrollStartDate, enrollEndDate);
	}

	/** The code of the facility the session is held in: its venue. */
	public String getFacilityCode() {
		return venue;
	}

	/**
	 * The location of the session as shown: its venue by the name the map gives it (or as it is),
	 * between prefix and suffix; the default text where the session names no venue.
	 */
	public String describe(final java.util.ResourceBundle bundle, final Map<String, String> locations, final String prefix,
			final String suffix, final String defaultText) {
		// Unlike getVenue, this one accepts a null map and then uses the venue as it is.
		final String place = venue != null && locations != null && locations.containsKey(venue) ? locations.get(venue) : venue;
		// An empty place counts as none. With prefix "(", suffix ")" and a mapped place "Hall B",
		// the result is "(Hall B)".
		return place == null || place.isEmpty() ? defaultText : prefix + place + suffix;
	}

	/** The open requests to move up from the session's waitlist (table enrollment_requests, status UPGRADE). */
	public int countUpgradeRequests(final Connection connection, final String sessionId) {
		// The count is for the id passed in, not for this session's own id.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM enrollment_requests WHERE course_id = ? AND status = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, "UPGRADE");
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				// COUNT(*) always returns one row; the 0 only guards against an empty result.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The deadline the session attaches to its learners' records; null where it sets none. */
	private com.lorlator.appl.Attachment attachment;

	public com.lorlator.appl.Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(final com.lorlator.appl.Attachment attachment) {
		this.attachment = attachment;
	}

	/** Whether the session is listed after the others (a session kept to the end of a course's list). */
	private boolean displayedLast;

	public boolean isDisplayedLast() {
		return displayedLast;
	}

	public void setDisplayedLast(final boolean displayedLast) {
		this.displayedLast = displayedLast;
	}
}
