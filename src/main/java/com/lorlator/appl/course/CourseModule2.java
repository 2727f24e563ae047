package com.lorlator.appl.course;

import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.enrollment2.EnrollmentQueries;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.ScheduleSlot;
import com.lorlator.dao.session.SessionRecord;
import java.util.Locale;

/**
 * A learner's place in a course: the learner, the owner of the course, the catalog item and
 * module it stands in, the item (session) chosen and the organization it is taken for.
 */
public class CourseModule2 {

	private final User user;
	private final User owner;
	private final CatalogItem catalogItem;
	private final Module mode;
	private final String itemId;
	private final String organizationId;
	private AssessmentItem assessmentItem;

	/**
	 * Every other field starts empty, null or false until the processor fills it through the
	 * setters.
	 */
	public CourseModule2(User user, User owner, CatalogItem catalogItem, Module mode, String itemId, String organizationId) {
		this.user = user;
		this.owner = owner;
		this.catalogItem = catalogItem;
		this.mode = mode;
		this.itemId = itemId;
		this.organizationId = organizationId;
	}

	public User getUser(Connection connection) {
		return user;
	}

	public User getOwner(Connection connection) {
		return owner;
	}

	public CatalogItem getCatalogItem(Connection connection) {
		return catalogItem;
	}

	public Module getMode() {
		return mode;
	}

	public String getItemId() {
		return itemId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	/** The chosen session, looked up in the catalog item the first time it is asked for. */
	public AssessmentItem getAssessmentItem(Connection connection) {
		// Only a found item is kept. While the lookup returns null it is repeated on every call,
		// and an item given through setAssessmentItem is never replaced.
		if (assessmentItem == null && catalogItem != null) {
			assessmentItem = catalogItem.findAssessmentItem(itemId);
		}
		return assessmentItem;
	}

	public void setAssessmentItem(AssessmentItem assessmentItem) {
		this.assessmentItem = assessmentItem;
	}

	/** The id of the course the learner takes: that of the catalog item, where it is a course. */
	public String getCourseId() {
		// A module's own course wins over the catalog item. Its id is read through getId, while a
		// catalog item's is read through getCourseId.
		if (moduleCourse != null) {
			return moduleCourse.getId();
		}
		return catalogItem instanceof Course ? ((Course) catalogItem).getCourseId() : null;
	}

	/** The id of the learning module the course stands in, where the catalog item is a course. */
	public String getModuleId() {
		// This is read from the catalog item only, so a module built with its own course has no
		// module id here.
		return catalogItem instanceof Course ? ((Course) catalogItem).moduleId : null;
	}

	/** The offering (session) chosen. */
	public String getOfferingId() {
		return itemId;
	}
	private String transcriptId;
	private String parentTranscriptId;
	private String completedTranscriptId;
	private String programCourseId;
	private String programSessionId;
	private String actorId;
	private String supervisorId;
	private String approvalNote;
	private AssignmentStatus operation;
	private EnrollmentOutcome outcome;
	private EnrollmentOutcome secondaryOutcome;
	private CourseStatus status;
	private TranscriptOptions transcriptOptions;
	private Timestamp enrollmentDate;
	private Timestamp startDate;
	private Timestamp endDate;
	private Timestamp dueDate;
	private Timestamp requiredDate;
	private Timestamp deadline;
	private Timestamp referenceDate;
	private Timestamp scheduleBaseDate;
	private boolean deadlinePassed;
	private boolean administrativeOverride;
	private boolean newEnrollment;
	private boolean reEnrollment;
	private boolean deactivated;
	private boolean sequential;
	private boolean skipModules;
	private boolean selfEnrolled;
	private boolean studentInitiated;
	private boolean waitlisted;
	private boolean requiresESignature;
	private CourseModule2 parent;
	/**
	 * This list starts empty and getChildModules hands it out live, so what the processor adds
	 * lands here.
	 */
	private List<CourseModule2> modules = new ArrayList<CourseModule2>();
	private Map<String, String> transcriptMap = new HashMap<String, String>();

	/** The learner's id. */
	public String getUserId() {
		// Gives null when no learner was given, rather than failing.
		return user == null ? null : user.getId();
	}

	/** The chosen session: the item the learner takes the course in. */
	public String getSessionId() {
		return itemId;
	}

	public User getLearner(Connection connection) {
		return user;
	}

	/** The course the learner takes, where the catalog item is one. */
	public com.lorlator.appl.Course getCourse(Connection connection) {
		// The order is the same as in getCourseId: the module's own course comes first.
		if (moduleCourse != null) {
			return moduleCourse;
		}
		return catalogItem instanceof com.lorlator.appl.Course ? (com.lorlator.appl.Course) catalogItem : null;
	}

	public String getTranscriptId() { return transcriptId; }
	public String getParentTranscriptId() { return parentTranscriptId; }
	public void setParentTranscriptId(String parentTranscriptId) { this.parentTranscriptId = parentTranscriptId; }
	public String getCompletedTranscriptId() { return completedTranscriptId; }

	/** The transcript the learner already holds for this course, and the one it was completed in. */
	public void setExistingTranscript(String transcriptId, String completedTranscriptId) {
		this.transcriptId = transcriptId;
		this.completedTranscriptId = completedTranscriptId;
	}

	public String getProgramCourseId() { return programCourseId; }
	public void setProgramCourseId(String programCourseId) { this.programCourseId = programCourseId; }
	public String getProgramSessionId() { return programSessionId; }
	public void setProgramSessionId(String programSessionId) { this.programSessionId = programSessionId; }
	public String getActorId() { return actorId; }
	public String getSupervisorId() { return supervisorId; }
	public String getApprovalNote() { return approvalNote; }
	public AssignmentStatus getOperation() { return operation; }
	public void setOperation(AssignmentStatus operation) { this.operation = operation; }
	public EnrollmentOutcome getOutcome() { return outcome; }
	public void setOutcome(EnrollmentOutcome outcome) { this.outcome = outcome; }
	public EnrollmentOutcome getSecondaryOutcome() { return secondaryOutcome; }
	public void setSecondaryOutcome(EnrollmentOutcome secondaryOutcome) { this.secondaryOutcome = secondaryOutcome; }
	public CourseStatus getStatus() { return status; }
	public void setStatus(CourseStatus status) { this.status = status; }
	public TranscriptOptions getTranscriptOptions() { return transcriptOptions; }
	public Timestamp getEnrollmentDate() { return enrollmentDate; }
	public void setStartDate(Timestamp startDate) { this.startDate = startDate; }
	public Timestamp getEndDate() { return endDate; }
	public void setEndDate(Timestamp endDate) { this.endDate = endDate; }
	public Timestamp getDueDate() { return dueDate; }
	public void setDueDate(Timestamp dueDate) { this.dueDate = dueDate; }
	public Timestamp getRequiredDate() { return requiredDate; }
	public void setRequiredDate(Timestamp requiredDate) { this.requiredDate = requiredDate; }
	public void setDeadline(Timestamp deadline) { this.deadline = deadline; }
	public void setDeadlinePassed(boolean deadlinePassed) { this.deadlinePassed = deadlinePassed; }
	public Timestamp getReferenceDate() { return referenceDate; }
	public Timestamp getScheduleBaseDate() { return scheduleBaseDate; }
	public boolean isAdministrativeOverride() { return administrativeOverride; }
	public void setAdministrativeOverride(boolean administrativeOverride) { this.administrativeOverride = administrativeOverride; }
	public boolean isNewEnrollment() { return newEnrollment; }
	public void setNewEnrollment(boolean newEnrollment) { this.newEnrollment = newEnrollment; }
	public boolean isReEnrollment() { return reEnrollment; }
	public boolean isDeactivated() { return deactivated; }
	public void setDeactivated(boolean deactivated) { this.deactivated = deactivated; }
	public boolean isSequential() { return sequential; }
	public boolean isSkipModules() { return skipModules; }
	public boolean isSelfEnrolled() { return selfEnrolled; }
	public boolean isStudentInitiated() { return studentInitiated; }
	public void setStudentInitiated(boolean studentInitiated) { this.studentInitiated = studentInitiated; }
	public void setWaitlisted(boolean waitlisted) { this.waitlisted = waitlisted; }
	public boolean requiresESignature() { return requiresESignature; }
	public void setRequiresESignature(boolean requiresESignature) { this.requiresESignature = requiresESignature; }
	public void setParent(CourseModule2 parent) { this.parent = parent; }
	/** The modules of a program enrolled with it (the processor adds each child it enrolls). */
	public List<CourseModule2> getChildModules() { return modules; }
	/**
	 * The given list is kept as it is, not copied, so later changes to it show here.
	 */
	public void setModules(ArrayList<CourseModule2> modules) { this.modules = modules; }
	/** The learner's transcript entries by course, loaded once per enrollment. */
	public Map<String, String> getTranscriptMap() { return transcriptMap; }
	/**
	 * The map is kept by reference as well; a null map here makes getTranscriptMap return null.
	 */
	public void setTranscriptMap(Map<String, String> transcriptMap) { this.transcriptMap = transcriptMap; }

	private User actor;
	private String plan;
	private final Progress progress = new Progress();
	private CompletionCallback completionCallback;
	private String paymentRecord;
	private EnrollmentOutcome failureReason;
	private LearningSession program;
	private LearningSession programCatalogItem;
	private Map<String, String> programSettings = new HashMap<String, String>();
	private Locale userLocale;
	private TranscriptOptions inheritedOptions;
	private ValidationStage validationStage;
	private FacilityKeyFunction prerequisiteCheck;
	private ScheduleSlot schedule;
	private String enrollmentContext;
	/** The course of a program's module enrolled on its own (no catalog item). */
	private com.lorlator.appl.Course moduleCourse;

	/** A learner's enrollment into a program's module: the session, its record and the actor as the program's enrollment has them. */
	public CourseModule2(User learner, com.lorlator.appl.Course course, String sessionId, SessionRecord record, CourseConfig.EnrollmentSettings settings, String actorId, Timestamp enrollmentDate) {
		// Without a record the mode is null. Owner, catalog item and organization are always null,
		// so course lookups go through moduleCourse.
		this(learner, null, null, record == null ? null : record.getMode(), sessionId, null);
		this.moduleCourse = course;
		this.actorId = actorId;
		this.enrollmentDate = enrollmentDate;
	}

	/** A learner's enrollment into the session of the given code of a course as the catalog caches it, in the given mode, by the actor. */
	public CourseModule2(User learner, com.lorlator.appl.CachedObject course, String sessionCode, Module mode, java.util.Locale locale, String actorId) {
		this(learner, null, null, mode, sessionCode, null);
		// Only the cached object's id is carried into a new Course. A null course leaves
		// moduleCourse null, and with no catalog item getCourseId then gives null.
		this.moduleCourse = course == null ? null : new com.lorlator.appl.Course(course.getId());
		this.actorId = actorId;
	}

	/** How far the enrollment has come (a stage number the processor sets). */
	public static class Progress {
		/**
		 * The stage is 0 until the processor sets it.
		 */
		private int stage;

		public int getStage() { return stage; }
		public void setStage(int stage) { this.stage = stage; }
	}

	/** Told of the transcript once the enrollment succeeded or was waitlisted. */
	public interface CompletionListener {
		void setTranscriptId(String transcriptId);

		void execute(Connection connection, SignatureContext signature);
	}

	/** What is to run once the enrollment is done. */
	public static class CompletionCallback {
		public final CompletionListener listener;

		public CompletionCallback(CompletionListener listener) {
			this.listener = listener;
		}
	}

	public Progress getProgress() { return progress; }
	public CompletionCallback getCompletionCallback() { return completionCallback; }
	public void setCompletionCallback(CompletionCallback completionCallback) { this.completionCallback = completionCallback; }
	/** The payment already made for the enrollment (none: it is charged). */
	public String getPaymentRecord() { return paymentRecord; }
	/**
	 * Falls back to the outcome when no separate failure reason was set.
	 */
	public EnrollmentOutcome getFailureReason() { return failureReason != null ? failureReason : outcome; }
	public User getActor() { return actor; }
	public void setActor(User actor) { this.actor = actor; }
	public String getPlan() { return plan; }
	public void setPlan(String plan) { this.plan = plan; }
	public Timestamp getStartDate() { return startDate; }
	public void setProgram(LearningSession program) { this.program = program; }
	public void setCatalogItem(LearningSession programCatalogItem) { this.programCatalogItem = programCatalogItem; }
	public void setProgramSettings(Map<String, String> programSettings) { this.programSettings = programSettings; }
	public void setUserLocale(Locale userLocale) { this.userLocale = userLocale; }
	public TranscriptOptions getInheritedOptions() { return inheritedOptions; }
	public void setInheritedOptions(TranscriptOptions inheritedOptions) { this.inheritedOptions = inheritedOptions; }
	public void setValidationStage(ValidationStage validationStage) { this.validationStage = validationStage; }
	public void setPrerequisiteCheck(FacilityKeyFunction prerequisiteCheck) { this.prerequisiteCheck = prerequisiteCheck; }
	public void setSchedule(ScheduleSlot schedule) { this.schedule = schedule; }
	public String getEnrollmentContext(Connection connection) { return enrollmentContext; }
	public void setEnrollmentContext(String enrollmentContext) { this.enrollmentContext = enrollmentContext; }

	/** The learner the enrollment is for: the one given, else the one it was made for. */
	public User resolveLearner(Connection connection, User learner) {
		return learner != null ? learner : user;
	}

	/** The program (session) the enrollment is into, loaded where it is not yet. */
	public LearningSession getProgram(Connection connection) {
		// The program is loaded only while a course id is known. A null result is not kept, so the
		// query runs again on the next call.
		if (program == null && getCourseId() != null) {
			program = EnrollmentQueries.findProgram(connection, getCourseId(), getSessionId());
		}
		return program;
	}

	/** Loads the enrollment's session, once a run. */
	public void loadSession(Connection connection, CourseConfig.SessionContext sessions) {
		// Without a session id the program keeps whatever it held before.
		if (getSessionId() == null) {
			return;
		}
		// The shared context keeps each session's program, so a run queries each session once. The
		// program here is replaced even when it was already loaded.
		LearningSession session = sessions.get(getSessionId());
		if (session == null) {
			session = EnrollmentQueries.findProgram(connection, getCourseId(), getSessionId());
			sessions.put(getSessionId(), session);
		}
		program = session;
	}

	/** The checks of an enrollment into a session: availability, then prerequisites unless set otherwise. */
	public List<ValidationStage> getValidationStages(CourseConfig.EnrollmentSettings settings, com.lorlator.appl.Course course, AssessmentItem session) {
		List<ValidationStage> stages = new ArrayList<ValidationStage>();
		// Availability is always the first check.
		stages.add(ValidationStage.AVAILABILITY);
		// An explicit stage takes the place of the prerequisite check, and a prerequisite
		// function, when set, also drops it. With neither set the list is AVAILABILITY,
		// PREREQUISITES.
		if (validationStage != null) {
			stages.add(validationStage);
		} else if (prerequisiteCheck == null) {
			stages.add(ValidationStage.PREREQUISITES);
		}
		return stages;
	}

	/** A course with sessions needs one chosen, unless the learner enrolls themselves in a transfer. */
	public static boolean isSessionRequired(com.lorlator.appl.Course course, AssignmentStatus operation, boolean selfEnrolled) {
		// The course's session list must not be null, and a course without sessions never requires
		// one.
		return course != null && !course.getSessions().isEmpty() && !(selfEnrolled && operation == AssignmentStatus.SESSION_TRANSFER);
	}

	/** Ends the enrollment: its status is kept and the notice of it queued. */
	public void finishEnrollment(Connection connection, String note, String actorName, SignatureContext signature, CourseConfig.Notifier notifier, Map<String, String> references) {
		// A null note keeps any earlier approval note.
		if (note != null) {
			approvalNote = note;
		}
		// The status is defaulted before queueing so the notifier always gets one; the transcript
		// id may still be null.
		if (status == null) {
			status = CourseStatus.NOT_STARTED;
		}
		notifier.add(transcriptId, status);
	}
}
