package com.lorlator.appl;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.enrollment.SessionRequirement;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * An item of a course that learners enroll in (a session, for one): its id and its course's id,
 * its code and title, its enrollment status, its time zone and the dates it runs.
 */
public class CourseItem {

	/** The id of an item. */
	public static final Function<CourseItem, String> ID_FUNCTION = new Function<CourseItem, String>() {
		@Override
		public String apply(final CourseItem item) {
			return item.getId();
		}
	};

	/** The key of an item. */
	public static final Function<CourseItem, String> KEY_FUNCTION = new Function<CourseItem, String>() {
		@Override
		public String apply(final CourseItem item) {
			return item.getKey();
		}
	};

	private final String id;
	private final String courseId;
	private final String code;
	private String title;
	private final EnrollmentStatus status;
	private TimeZone timeZone;
	private Range<Timestamp> dateRange;
	private Range<Timestamp> visibleRange;
	private String name;
	private String label;
	private String summary;
	private String details;
	private String deadlineText;
	private WaitlistPolicy policy;

	private static final String SAVE_BASE = "INSERT INTO course_sessions (session_id, course_id, code, name, time_zone, status) "
			+ "VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE course_id = VALUES(course_id), code = VALUES(code), "
			+ "name = VALUES(name), time_zone = VALUES(time_zone), status = VALUES(status)";

	/** Set when the requirements of the item changed since it was loaded. */
	protected boolean requirementsChanged;

	public CourseItem(final String courseId, final String id, final String code, final EnrollmentStatus status) {
		this.courseId = courseId;
		this.id = id;
		this.code = code;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCode() {
		return code;
	}

	/** The key of the item among its course's items: its code. */
	public String getKey() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public boolean setTitle(final String title) {
		this.title = title;
		return true;
	}

	/** The id of the learning object (the course) the item belongs to. */
	public String getLearningObjectId() {
		return courseId;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(final String summary) {
		this.summary = summary;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(final String details) {
		this.details = details;
	}

	/** The text shown for the item's deadline. */
	public String getDeadlineText() {
		return deadlineText;
	}

	public void setDeadlineText(final String deadlineText) {
		this.deadlineText = deadlineText;
	}

	/** How the item fills its seats once it is full. */
	public WaitlistPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(final WaitlistPolicy policy) {
		this.policy = policy;
	}

	public WaitlistPolicy getWaitlistPolicy() {
		return policy;
	}

	public String getDisplayName() {
		return getTitle();
	}

	public EnrollmentStatus getStatus() {
		return status;
	}

	public EnrollmentStatus getEnrollmentStatus() {
		return status;
	}

	/** The requirements learners must meet for the item; an item has none of its own. */
	public List<SessionRequirement> getRequirements() {
		return Collections.emptyList();
	}

	public boolean hasWaitlistedRequirement() {
		for (final SessionRequirement requirement : getRequirements()) {
			if (requirement.isWaitlisted()) {
				return true;
			}
		}
		return false;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(final TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Range<Timestamp> getDateRange() {
		return dateRange;
	}

	public void setDateRange(final Range<Timestamp> dateRange) {
		this.dateRange = dateRange;
	}

	/** The dates the item is shown in the catalog. */
	public Range<Timestamp> getVisibleRange() {
		return visibleRange;
	}

	public void setVisibleRange(final Range<Timestamp> visibleRange) {
		this.visibleRange = visibleRange;
	}

	/** The dates that count for the item now. */
	public Range<Timestamp> getCurrentDateRange() {
		return getDateRange();
	}

	/** Stores the item's own fields in the course_sessions table, the state under its session code. */
	protected void saveBase(final ContextManager ctx, final Connection connection) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(SAVE_BASE)) {
			ps.setString(1, id);
			ps.setString(2, courseId);
			ps.setString(3, code);
			ps.setString(4, name);
			ps.setString(5, timeZone == null ? null : timeZone.getID());
			ps.setInt(6, PromptMode.valueOf((status == null ? EnrollmentStatus.ACTIVE : status).name()).getCode());
			ps.executeUpdate();
		}
	}
}
