package com.lorlator.appl.enrollment;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.util.DateRange;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A session of a course as the reports list it: a catalog entry with its learning type and the
 * names of its tutors by user id.
 */
public class AssessmentItem extends CatalogEntry {

	private static final long serialVersionUID = 1L;

	private final String typeId;
	private final Map<String, UserName> tutors;

	public AssessmentItem(String id, String code, String courseId, String title, String description,
			SessionStatus status, TimeZone timeZone, Timestamp startDate, Timestamp endDate, String typeId,
			Map<String, UserName> tutors) {
		// The id is passed for both of the entry's first two parameters.
		super(id, id, code, courseId, title, description, status, timeZone, startDate, endDate);
		this.typeId = typeId;
		this.tutors = tutors;
	}

	public String getTypeId() {
		return typeId;
	}

	public Map<String, UserName> getTutors() {
		return tutors;
	}

	/** The name of its learning type from the given names by type id; its type id where none is named. */
	public String getTypeText(ResourceBundle bundle, Map<String, String> typeNames) {
		// A session with no learning type shows an empty text, not its id.
		if (typeId == null)
			return "";
		String name = typeNames.get(typeId);
		// A type id missing from the names is shown as it stands.
		return name != null ? name : typeId;
	}

	/** The text the session is shown by: its title. */
	public String getDisplayText() {
		return getTitle();
	}

	/** The other text the session may be shown by: its code. */
	public String getAlternateDisplayText() {
		return getCode();
	}

	// The session's enrollment rules, as the enrollment path reads them.
	private String approvalPolicyId;
	/**
	 * Until set, the deadline only advises, enrollment has no date bounds and there is no
	 * waitlist.
	 */
	private DeadlinePolicy deadlinePolicy = DeadlinePolicy.ADVISORY;
	private DateRange<Timestamp> enrollmentPeriod = DateRange.unbounded();
	private WaitlistPolicy waitlistPolicy = WaitlistPolicy.NO_WAITLIST;
	/** The seats of the session; 0: no limit. */
	private int capacity;
	/** The seats taken, counted once while the session is in use. */
	private Integer seatsTaken;

	/** The enrollment policy whose approval an enrollment needs; null: none. */
	public String getApprovalPolicyId() {
		return approvalPolicyId;
	}

	public void setApprovalPolicyId(String approvalPolicyId) {
		this.approvalPolicyId = approvalPolicyId;
	}

	/** Whether the enrollment deadline refuses late enrollments. */
	public DeadlinePolicy getDeadlinePolicy() {
		return deadlinePolicy;
	}

	public void setDeadlinePolicy(DeadlinePolicy deadlinePolicy) {
		this.deadlinePolicy = deadlinePolicy;
	}

	/** When learners may enroll. */
	public DateRange<Timestamp> getEnrollmentPeriod() {
		return enrollmentPeriod;
	}

	public void setEnrollmentPeriod(DateRange<Timestamp> enrollmentPeriod) {
		this.enrollmentPeriod = enrollmentPeriod;
	}

	public WaitlistPolicy getWaitlistPolicy() {
		return waitlistPolicy;
	}

	public void setWaitlistPolicy(WaitlistPolicy waitlistPolicy) {
		this.waitlistPolicy = waitlistPolicy;
	}

	/**
	 * Zero or less means no limit, as hasCapacityLimit only counts a positive capacity.
	 */
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public boolean hasCapacityLimit(Connection connection) {
		return capacity > 0;
	}

	/** The seats still free: the capacity less the learners enrolled in the session. */
	public int getAvailableSeats(Connection connection) {
		// The count is read once and kept until release(), so enrollments made in between do not
		// lower the seats shown.
		if (seatsTaken == null) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM session_enrollments WHERE session_id = ? AND course_id = ?")) {
				ps.setString(1, getId());
				ps.setString(2, getCourseId());
				try (ResultSet rs = ps.executeQuery()) {
					// COUNT(*) always yields one row, so the result of next() need not be checked.
					rs.next();
					seatsTaken = rs.getInt(1);
				}
			} catch (SQLException e) {
				// The checked exception is wrapped so callers need not declare it.
				throw new IllegalStateException(e);
			}
		}
		// Never negative: capacity 20 with 23 enrolled gives 0. A capacity of 0 (no limit) also
		// gives 0, so check hasCapacityLimit first.
		return Math.max(0, capacity - seatsTaken);
	}

	/** The seats the learners are shown as free in the session: those still available. */
	public int getVisibleSeatCount(Connection connection, String sessionId) {
		return getAvailableSeats(connection);
	}

	/** Done with the session: its seat count is read anew next time. */
	public void release() {
		// Clearing the count makes the next getAvailableSeats query it again.
		seatsTaken = null;
	}
}
