package com.lorlator.appl.course;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.logging.AuditCategory;
import com.lorlator.logging.Roster;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The enrollment service: enrolls a learner into a course, a session or a program and its modules
 * (EnrollmentProcessor does one enrollment for it) and keeps what one enrollment run has done:
 * the transcripts enrolled, the modes they were enrolled in, the modules left for later.
 * EnrollmentProcessor was nested in it; the static members taking the service first are the
 * accessors of its private members.
 */
public class CourseConfig {

	/** The transcript statuses of an enrollment under way. */
	static final Set<CourseStatus> activeStatuses = EnumSet.copyOf(Arrays.asList(CourseStatus.activeStatuses()));

	/**
	 * Package-private so the enrollment steps in this package can read the run's context and
	 * settings directly.
	 */
	final ContextManager context;
	final EnrollmentSettings settings;
	private final ActorContext userContext;
	private final SignatureContext signatureContext;
	/**
	 * All of this state belongs to one run and builds up across calls; the plain HashMaps and
	 * HashSets have no synchronization.
	 */
	private final Notifier notifier = new Notifier();
	private final ChargeContext chargeContext;
	private final SessionContext sessionContext = new SessionContext();
	/** Auto-enrolled modules not due yet: finished when the root enrollment is. */
	private final List<CourseModule2> deferredModules = new ArrayList<CourseModule2>();
	/** The transcripts enrolled in this run. */
	private final Set<String> enrolledTranscriptIds = new HashSet<String>();
	/** The courses whose enrollment started in this run. */
	private final Set<String> startedCourseIds = new HashSet<String>();
	/** The mode each enrolled transcript was enrolled in; those with seats; those of programs. */
	private final Map<String, Module> enrolledModes = new HashMap<String, Module>();
	private final Map<String, Module> availableModes = new HashMap<String, Module>();
	private final Map<String, Module> programModes = new HashMap<String, Module>();

	public CourseConfig(ContextManager context, String actorId, EnrollmentSettings settings) {
		this.context = context;
		this.settings = settings;
		this.userContext = new ActorContext(actorId);
		this.signatureContext = ESignatureContext.forUser(actorId);
		this.chargeContext = new ChargeContext(actorId);
	}

	/** The settings of enrollment: whether auto-enrollment checks prerequisites. */
	/**
	 * Appends the details of a catalog enrollment: its course (title and code, in the site's format), its
	 * term and its session. The enrollment registered in the cache under its id is shown where there is one.
	 */
	public static void appendDetails(Connection connection, StringBuilder sb, com.lorlator.util.MessageBundle bundle,
			String documentRoot, Enrollment enrollment, com.lorlator.format.TitleAndIdFormat format, java.util.TimeZone timeZone,
			EnrollmentCache cache) {
		// An entry cached under the same enrollment id takes precedence over the enrollment passed
		// in.
		Enrollment shown = cache.lookup(enrollment.getEnrollmentId());
		if (shown == null) {
			shown = enrollment;
		}
		com.lorlator.appl.Course course = shown.getModule(connection);
		// Without a course the raw course code stands as the title, unformatted.
		String title = course == null ? shown.getCourseCode()
				: format.format(new com.lorlator.util.AttributeValue(course.getTitle(), "", shown.getCourseCode()));
		sb.append("<dl class=\"courseDetails\">");
		// Both the bundle label and the value are HTML-escaped because they are written straight
		// into markup.
		sb.append("<dt>").append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(bundle.getString("course.title"))).append("</dt><dd>")
				.append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(title)).append("</dd>");
		// The term and session rows appear only when set, so the list may hold just the title.
		if (shown.getTermCode() != null) {
			sb.append("<dt>").append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(bundle.getString("course.term"))).append("</dt><dd>")
					.append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(shown.getTermCode())).append("</dd>");
		}
		if (shown.getSessionId() != null) {
			sb.append("<dt>").append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(bundle.getString("course.session"))).append("</dt><dd>")
					.append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(shown.getSessionId())).append("</dd>");
		}
		sb.append("</dl>");
	}

	public static class EnrollmentSettings {
		private final AutoEnrollSettings autoEnrollSettings;

		public EnrollmentSettings(AutoEnrollSettings autoEnrollSettings) {
			this.autoEnrollSettings = autoEnrollSettings;
		}

		public AutoEnrollSettings getAutoEnrollSettings() {
			return autoEnrollSettings;
		}
	}

	public static class AutoEnrollSettings {
		private final boolean prerequisiteCheckSkipped;

		public AutoEnrollSettings(boolean prerequisiteCheckSkipped) {
			this.prerequisiteCheckSkipped = prerequisiteCheckSkipped;
		}

		public boolean isPrerequisiteCheckSkipped() {
			return prerequisiteCheckSkipped;
		}
	}

	/** Who carries out the enrollment. */
	public static class ActorContext {
		private final String actorName;

		public ActorContext(String actorName) {
			this.actorName = actorName;
		}

		public String getActorName() {
			return actorName;
		}
	}

	/** The enrollment notices of a run: transcript id and the status it was enrolled with. */
	public static class Notifier {
		private final Map<String, CourseStatus> notices = new HashMap<String, CourseStatus>();

		public void add(String transcriptId, CourseStatus status) {
			// A later status for the same transcript replaces the earlier one, so only the last
			// status of a run is noticed.
			notices.put(transcriptId, status);
		}

		public Map<String, CourseStatus> getNotices() {
			// The live map is returned, and callers see later additions.
			return notices;
		}
	}

	/** Who pays the charges of the run's enrollments. */
	public static class ChargeContext {
		private final String payerId;

		public ChargeContext(String payerId) {
			this.payerId = payerId;
		}

		public String getPayerId() {
			return payerId;
		}
	}

	/** The sessions loaded in this run, by session id. */
	public static class SessionContext {
		private final Map<String, LearningSession> sessions = new HashMap<String, LearningSession>();

		public LearningSession get(String sessionId) {
			return sessions.get(sessionId);
		}

		public void put(String sessionId, LearningSession session) {
			sessions.put(sessionId, session);
		}
	}

	public ContextManager getCurrentContext() {
		return context;
	}

	/**
	 * These return the live collections, not copies; the enrollment steps fill them in place.
	 */
	static List<CourseModule2> getDeferredModules(CourseConfig service) {
		return service.deferredModules;
	}

	static Set<String> getEnrolledTranscriptIds(CourseConfig service) {
		return service.enrolledTranscriptIds;
	}

	static Set<String> getStartedCourseIds(CourseConfig service) {
		return service.startedCourseIds;
	}

	static Map<String, Module> getEnrolledModes(CourseConfig service) {
		return service.enrolledModes;
	}

	static Map<String, Module> getAvailableModes(CourseConfig service) {
		return service.availableModes;
	}

	static Map<String, Module> getProgramModes(CourseConfig service) {
		return service.programModes;
	}

	static ActorContext getUserContext(CourseConfig service) {
		return service.userContext;
	}

	static SignatureContext getSignatureContext(CourseConfig service) {
		return service.signatureContext;
	}

	static Notifier getNotifier(CourseConfig service) {
		return service.notifier;
	}

	static ChargeContext getChargeContext(CourseConfig service) {
		return service.chargeContext;
	}

	static SessionContext getSessionContext(CourseConfig service) {
		return service.sessionContext;
	}

	static EnrollmentSettings getEnrollmentSettings(CourseConfig service) {
		return service.settings;
	}

	/** A learner who is not active can't be enrolled. */
	static EnrollmentOutcome checkEligibility(CourseConfig service, User learner, AssignmentStatus operation) {
		// A null learner is treated like an inactive one. The operation argument does not affect
		// the result.
		if (learner == null || !learner.isActive()) {
			return EnrollmentOutcome.ENROLLMENT_NOT_AVAILABLE;
		}
		return EnrollmentOutcome.SUCCESSFUL;
	}

	/** The audit trail of the enrollment, keyed by its transcript. */
	static Roster createRoster(CourseConfig service, CourseModule2 enrollment) {
		return new Roster() {
			public void logAdded(Connection connection, AuditCategory category, String key, String text) {
				log(key, text);
			}

			public void logUpdate(Connection connection, AuditCategory category, String key, String text) {
				log(key, text);
			}

			public void logDeleted(Connection connection, AuditCategory category, String key, String text) {
				log(key, text);
			}

			public void logAction(Connection connection, AuditCategory category, String key, String text) {
				log(key, text);
			}

			public void logEvent(Connection connection, AuditCategory category, String key, String text) {
				log(key, text);
			}

			public void logObjectEvent(Connection connection, AuditCategory category, String key, String text) {
				log(key, text);
			}

			private void log(String key, String text) {
				// A null key falls back to the enrollment's transcript id. Every kind of entry
				// goes to the log at INFO, and the category and connection are ignored.
				LoggerFactory.getLogger().log(LogLevel.INFO, (key == null ? enrollment.getTranscriptId() : key) + ": " + text);
			}
		};
	}

	/** An enrollment without a transcript is a new one: it gets its transcript id before it is validated. */
	static void prepareSession(CourseConfig service, CourseModule2 enrollment, AssessmentItem session) {
		if (enrollment.getTranscriptId() == null) {
			// The completed transcript id is passed back unchanged; only the transcript id is new.
			enrollment.setExistingTranscript(UUID.randomUUID().toString(), enrollment.getCompletedTranscriptId());
			enrollment.setNewEnrollment(true);
		}
	}

	/** Reads the enrollment's transcript status, where it has one. */
	static void loadEnrollment(CourseConfig service, Connection connection, CourseModule2 enrollment) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT status FROM transcripts WHERE transcript_id = ?")) {
			ps.setString(1, enrollment.getTranscriptId());
			try (ResultSet rs = ps.executeQuery()) {
				// getInt gives 0 for SQL NULL, so a NULL status is skipped rather than read as
				// code 0. With no row the status is left as it was.
				if (rs.next() && rs.getObject(1) != null) {
					enrollment.setStatus(CourseStatus.fromCode(rs.getInt(1)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the learner already holds an active transcript of the course. */
	static boolean hasExistingEnrollment(Connection connection, CourseModule2 enrollment) {
		return findExistingTranscript(connection, enrollment, activeStatuses, false) != null;
	}

	/**
	 * The learner's transcript of the course in one of the statuses (its id first, its status second);
	 * a completed one is skipped where a retake is allowed.
	 */
	static Pair<String, CourseStatus> findExistingTranscript(Connection connection, CourseModule2 enrollment, Set<CourseStatus> statuses, boolean retakeAllowed) {
		// Archived transcripts never match. With no ORDER BY, the row returned when several match
		// is up to the database.
		try (PreparedStatement ps = connection.prepareStatement("SELECT transcript_id, status FROM transcripts WHERE user_id = ? AND course_id = ? AND archived = FALSE")) {
			ps.setString(1, enrollment.getUserId());
			ps.setString(2, enrollment.getCourseId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					CourseStatus status = CourseStatus.fromCode(rs.getInt(2));
					// When no retake is allowed, a COMPLETED transcript matches even if COMPLETED
					// is not among the statuses. For example, hasExistingEnrollment passes false,
					// so a completed course counts as an existing enrollment.
					if (statuses.contains(status) || (!retakeAllowed && status == CourseStatus.COMPLETED)) {
						return Pair.of(rs.getString(1), status);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** Writes the enrollment's status to its transcript (a new one is inserted) and notes it for the notices. */
	static void saveStatus(CourseConfig service, Connection connection, CourseModule2 enrollment, CourseStatus status, Roster roster, boolean propagate) {
		// This is set before the write, so the enrollment carries the new status even if a
		// statement below throws.
		enrollment.setStatus(status);
		try {
			int updated;
			try (PreparedStatement ps = connection.prepareStatement("UPDATE transcripts SET status = ?, last_updated_by = ? WHERE transcript_id = ?")) {
				ps.setInt(1, status.getCode());
				ps.setString(2, service.userContext.getActorName());
				ps.setString(3, enrollment.getTranscriptId());
				updated = ps.executeUpdate();
			}
			// Zero rows updated means the transcript row doesn't exist yet, as for an id from
			// prepareSession, so the row is inserted with the enrollment date as its start date.
			if (updated == 0) {
				try (PreparedStatement ps = connection.prepareStatement(
						"INSERT INTO transcripts (transcript_id, user_id, course_id, session_id, status, start_date, last_updated_by) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
					ps.setString(1, enrollment.getTranscriptId());
					ps.setString(2, enrollment.getUserId());
					ps.setString(3, enrollment.getCourseId());
					ps.setString(4, enrollment.getSessionId());
					ps.setInt(5, status.getCode());
					ps.setTimestamp(6, enrollment.getEnrollmentDate());
					ps.setString(7, service.userContext.getActorName());
					ps.executeUpdate();
				}
			}
			// With propagate, the parent transcript is noted with the child's status as well.
			// Notices for the same parent from later children overwrite it.
			if (propagate && enrollment.getParentTranscriptId() != null) {
				service.notifier.add(enrollment.getParentTranscriptId(), status);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// This is reached only if the writes succeeded, because a SQLException leaves above as
		// IllegalStateException.
		roster.logUpdate(connection, null, enrollment.getTranscriptId(), status.name());
		service.notifier.add(enrollment.getTranscriptId(), status);
	}

	/** A pending approval is saved like any status; the learner's own request is noted in the trail. */
	static void savePendingStatus(CourseConfig service, Connection connection, CourseModule2 enrollment, CourseStatus status, boolean studentInitiated) {
		enrollment.setStudentInitiated(studentInitiated);
		// Pending statuses are never propagated to the parent transcript.
		saveStatus(service, connection, enrollment, status, createRoster(service, enrollment), false);
	}

	/** Adds a line to the attempt history of the transcript. */
	static void recordHistory(Connection connection, CourseModule2 enrollment, CourseStatus status, ActorContext actor, SignatureContext signature, String parentTranscriptId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO transcript_attempt_history (transcript_id, user_id, course_id, status, retake, recorded_by, recorded_at, signed_by) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, enrollment.getTranscriptId());
			ps.setString(2, enrollment.getUserId());
			ps.setString(3, enrollment.getCourseId());
			ps.setInt(4, status.getCode());
			ps.setBoolean(5, enrollment.isReEnrollment());
			ps.setString(6, actor.getActorName());
			ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			// Without a signature context, signed_by is stored as NULL.
			ps.setString(8, signature == null ? null : signature.getLastUpdatedByUid());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the enrollment's status and dates to an existing transcript. */
	static void updateTranscript(CourseConfig service, Connection connection, TranscriptEntry3 transcript, CourseModule2 enrollment, CourseStatus status,
			boolean reEnrollment, boolean clearCompletion, String comments, String notes, TranscriptOptions options) {
		// With clearCompletion the transcript also loses its completion date, score and grade.
		// Without it those columns are kept.
		String sql = clearCompletion
				? "UPDATE transcripts SET status = ?, start_date = ?, end_date = ?, last_updated_by = ?, completion_date = NULL, score = NULL, grade = NULL WHERE transcript_id = ?"
				: "UPDATE transcripts SET status = ?, start_date = ?, end_date = ?, last_updated_by = ? WHERE transcript_id = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setInt(1, status.getCode());
			ps.setTimestamp(2, enrollment.getEnrollmentDate());
			ps.setTimestamp(3, enrollment.getEndDate());
			ps.setString(4, service.userContext.getActorName());
			// The row of the given transcript is updated when one is passed, otherwise the
			// enrollment's own.
			ps.setString(5, transcript != null ? transcript.getId() : enrollment.getTranscriptId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Unlike saveStatus, the in-memory status changes only after the update succeeded.
		enrollment.setStatus(status);
		service.notifier.add(enrollment.getTranscriptId(), status);
	}

	/** Enters the learner in the session's enrollment list. */
	static void finalizeSession(CourseConfig service, Connection connection, CourseModule2 enrollment) {
		if (enrollment.getSessionId() == null) {
			return;
		}
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO session_enrollments (session_id, course_id, user_id) VALUES (?, ?, ?)")) {
			ps.setString(1, enrollment.getSessionId());
			ps.setString(2, enrollment.getCourseId());
			ps.setString(3, enrollment.getUserId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Finishes a module's enrollment: it is entered in its program's module enrollments. */
	static void completeModuleEnrollment(CourseConfig service, Connection connection, CourseModule2 enrollment) {
		if (enrollment.getProgramCourseId() == null) {
			return;
		}
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO program_module_enrollments (enrollment_id, program_id, module_id, user_id, status, decided_by, decided_on) VALUES (?, ?, ?, ?, 'ENROLLED', ?, ?)")) {
			ps.setString(1, enrollment.getTranscriptId());
			ps.setString(2, enrollment.getProgramCourseId());
			ps.setString(3, enrollment.getCourseId());
			ps.setString(4, enrollment.getUserId());
			ps.setString(5, service.userContext.getActorName());
			ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Links a module's enrollment to its program's; false if the parent has no transcript to link to. */
	static boolean linkToParent(CourseConfig service, Connection connection, CourseModule2 enrollment, CourseModule2 parent, String existingTranscriptId) {
		// Returning false leaves the enrollment untouched, with no parent set.
		if (parent.getTranscriptId() == null) {
			return false;
		}
		enrollment.setParent(parent);
		enrollment.setParentTranscriptId(parent.getTranscriptId());
		if (existingTranscriptId != null) {
			// An existing transcript id replaces the enrollment's own id, keeping its completed
			// transcript id.
			enrollment.setExistingTranscript(existingTranscriptId, enrollment.getCompletedTranscriptId());
		}
		return true;
	}

	/** A module's start is to be confirmed while its program's start is. */
	static boolean isStartDateDeferred(CourseConfig service, CourseModule2 enrollment, CourseModule2 parent) {
		// This compares against the to-be-confirmed marker date; a null or real start date is not
		// deferred.
		return parent != null && parent.getStartDate() != null && parent.getStartDate().equals(com.lorlator.util.EKPDate.toBeConfirmed());
	}

	/**
	 * Whether a program's module is due now: its schedule's fixed date or its offset from the base date
	 * has come; with a sequence, the module before it must be done.
	 */
	static boolean isModuleDue(CourseConfig service, ChargeItem item, int sequence, Timestamp baseDate, CourseModule2 parent, Timestamp referenceDate) {
		MeetingSchedule schedule = item.getSchedule();
		// The reference date lets the due check run against a date other than the current time.
		Timestamp now = referenceDate != null ? referenceDate : new Timestamp(System.currentTimeMillis());
		// A module without a schedule is always due.
		if (schedule == null) {
			return true;
		}
		if (schedule.getFixedDate() != null) {
			// A fixed date overrides any offset, and a date equal to now counts as due.
			return !schedule.getFixedDate().after(now);
		}
		// The offset applies only when positive and a base date exists; for example, base day 1
		// plus 10 days is due from day 11. Calendar uses the default time zone and rolls across
		// month ends.
		if (baseDate != null && schedule.getOffsetDays() > 0) {
			Calendar due = Calendar.getInstance();
			due.setTime(baseDate);
			due.add(Calendar.DAY_OF_MONTH, schedule.getOffsetDays());
			if (due.getTime().after(now)) {
				return false;
			}
		}
		// Child modules are taken in the parent's list order up to the item's course. If that
		// course isn't among them, every child must be completed.
		if (sequence > 0 && parent != null) {
			// In a sequential program a module is due once the modules before it are completed.
			for (CourseModule2 module : parent.getChildModules()) {
				if (module.getCourseId() != null && module.getCourseId().equals(item.getCourseId())) {
					break;
				}
				if (module.getStatus() != CourseStatus.COMPLETED) {
					return false;
				}
			}
		}
		return true;
	}

	/** The plan the enrollment belongs to: the module's own, else its program's. */
	static String resolvePlan(CourseConfig service, Connection connection, CourseModule2 parent, CourseModule2 module) {
		// The module's own plan wins over the program's. Null when neither has one.
		if (module != null && module.getPlan() != null) {
			return module.getPlan();
		}
		return parent != null ? parent.getPlan() : null;
	}

	/** The plan a learner's program transcript belongs to (the program's transcript id names it). */
	String loadPlan(Connection connection, User learner, String parentTranscriptId) {
		return parentTranscriptId;
	}

	/** Runs the enrollment's validation stages; the first that fails gives the outcome. */
	EnrollmentOutcome validate(CourseModule2 enrollment, Connection connection, CatalogEntry session, List<ValidationStage> stages) {
		for (ValidationStage stage : stages) {
			EnrollmentOutcome outcome = stage.validate(connection, this, enrollment, session);
			// VALIDATION_OK_SO_FAR means "continue". Stages run in list order, and an empty list
			// passes. The failing outcome is also stored on the enrollment.
			if (outcome != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
				enrollment.setOutcome(outcome);
				return outcome;
			}
		}
		return EnrollmentOutcome.VALIDATION_OK_SO_FAR;
	}

	/** Whether the learner already has an approved request for the course under the policy. */
	boolean isPreApproved(Connection connection, CourseModule2 enrollment, String policyId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT 1 FROM enrollment_requests WHERE user_id = ? AND course_id = ? AND status = 'APPROVED'")) {
			ps.setString(1, enrollment.getUserId());
			ps.setString(2, enrollment.getCourseId());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the module's enrollment on the waitlist of its session under its program's transcript. */
	void waitlist(Connection connection, CourseModule2 parent, CourseModule2 enrollment, String parentTranscriptId, boolean studentInitiated) {
		enrollment.setParentTranscriptId(parentTranscriptId);
		enrollment.setWaitlisted(true);
		enrollment.setStudentInitiated(studentInitiated);
		// The waitlist status is not propagated; the parent is only flagged waitlisted in memory,
		// not saved.
		saveStatus(this, connection, enrollment, CourseStatus.WAITLISTED, createRoster(this, enrollment), false);
		if (parent != null) {
			parent.setWaitlisted(true);
		}
	}

	/**
	 * Moves the learner's transcript entry of the change to the status asked for (in the given session), as the
	 * given actor; a learner who is not active is not moved.
	 */
	public com.lorlator.appl.ProcessResult enroll(ContextManager manager, Connection connection, SortableCourse change, String courseId, String sessionName,
			boolean guest, Timestamp now, String actorName, com.lorlator.appl.esignature.ESignatureContext signature, com.lorlator.appl.transcript.TranscriptOptions options) {
		// Only a StatusChange that carries a transcript entry can be applied; anything else is
		// reported as not available.
		if (!(change instanceof StatusChange) || ((StatusChange) change).getEntry() == null) {
			return new com.lorlator.appl.ProcessResult(EnrollmentOutcome.ENROLLMENT_NOT_AVAILABLE);
		}
		StatusChange statusChange = (StatusChange) change;
		User learner = User.load(manager, connection, statusChange.getEntry().getUserId());
		EnrollmentOutcome outcome = checkEligibility(this, learner, null);
		if (outcome != EnrollmentOutcome.SUCCESSFUL) {
			return new com.lorlator.appl.ProcessResult(outcome);
		}
		CourseModule2 enrollment = new CourseModule2(learner, null, sessionName, null, settings, actorName, now);
		// Neither a re-enrollment nor a reset, so the existing completion date, score and grade
		// stay.
		updateTranscript(this, connection, statusChange.getEntry(), enrollment, statusChange.getRequested(), false, false, null, null, options);
		return new com.lorlator.appl.ProcessResult(EnrollmentOutcome.SUCCESSFUL);
	}

	/** Keeps the course's enrollment list in step with the learner's enrollment in it. */
	public void sync(Connection connection, CourseModule2 enrollment) {
		com.lorlator.dao.appl.course.EnrollmentSyncDao.sync(connection, enrollment.getUserId(), enrollment.getCourseId());
	}

	/** Re-reads the enrollment's status from its transcript after the run. */
	void refreshEnrollment(Connection connection, CourseModule2 enrollment, String transcriptId) {
		loadEnrollment(this, connection, enrollment);
	}

	/** The modules that found no seat are saved waitlisted. */
	static void recordWaitlistedModules(CourseConfig service, Connection connection, Roster roster, Map<String, Module> availableModes, Set<String> enrolledTranscriptIds) {
		// This iterates the service's own enrolled modes, not a parameter. For example, enrolled
		// {A, B}, available {A}, enrolled ids {A, B}: only B becomes WAITLISTED. Only the status
		// column is changed.
		for (String transcriptId : service.enrolledModes.keySet()) {
			if (!availableModes.containsKey(transcriptId) && enrolledTranscriptIds.contains(transcriptId)) {
				try (PreparedStatement ps = connection.prepareStatement("UPDATE transcripts SET status = ? WHERE transcript_id = ?")) {
					ps.setInt(1, CourseStatus.WAITLISTED.getCode());
					ps.setString(2, transcriptId);
					ps.executeUpdate();
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
				roster.logUpdate(connection, null, transcriptId, CourseStatus.WAITLISTED.name());
			}
		}
	}

	/** A failed enrollment is logged; its outcome is a system error unless it carries its own. */
	static EnrollmentOutcome handleFailure(CourseConfig service, Connection connection, Roster roster, Exception ex) {
		LoggerFactory.getLogger().log(LogLevel.ERROR, "enrollment failed", ex);
		// An EnrollmentException with a null outcome still ends as SYSTEM_ERROR. Every failure is
		// logged at ERROR first.
		if (ex instanceof EnrollmentException && ((EnrollmentException) ex).getOutcome() != null) {
			return ((EnrollmentException) ex).getOutcome();
		}
		return EnrollmentOutcome.SYSTEM_ERROR;
	}
}
