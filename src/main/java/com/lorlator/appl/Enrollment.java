package com.lorlator.appl;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LearningObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A learning module a user can enroll in, as stored in the learning_module table: its code,
 * title and description. A module made of sessions is a {@link CompositeEnrollment},
 * one that holds other courses a {@link CourseContainer}.
 */
public class Enrollment {

	/** The kind column: a module made of sessions. */
	private static final String KIND_COMPOSITE = "S";
	/** The kind column: a module that holds courses. */
	private static final String KIND_CONTAINER = "C";

	private static final String COLUMNS = "module_id, code, title, description, kind, course_id, version, display_id, level, attempts, esignature_enabled, language_id, "
			+ "objectives, subject_id, additional_info, learning_type, requires_approval";

	private String id;
	private String code;
	private String title;
	private String description;
	private String courseId;
	private String version;
	private String displayId;
	private int level;
	private int attempts;
	private boolean eSignatureEnabled;
	private String languageId;
	private String[] objectives = new String[0];
	private String subjectId;
	private String additionalInfo;
	private String learningType;

	// ------------------------------------------------------------------ loading

	private static Enrollment read(final ResultSet rs) throws SQLException {
		final String kind = rs.getString("kind");
		final Enrollment e = KIND_COMPOSITE.equals(kind) ? new CompositeEnrollment()
				: KIND_CONTAINER.equals(kind) ? new CourseContainer() : new Enrollment();
		e.id = rs.getString("module_id");
		e.code = rs.getString("code");
		e.title = rs.getString("title");
		e.description = rs.getString("description");
		e.courseId = rs.getString("course_id");
		e.version = rs.getString("version");
		e.displayId = rs.getString("display_id");
		e.level = rs.getInt("level");
		e.attempts = rs.getInt("attempts");
		e.eSignatureEnabled = rs.getBoolean("esignature_enabled");
		e.languageId = rs.getString("language_id");
		final String objectives = rs.getString("objectives");
		e.objectives = objectives == null || objectives.isEmpty() ? new String[0] : objectives.split("\n");
		e.subjectId = rs.getString("subject_id");
		e.additionalInfo = rs.getString("additional_info");
		e.learningType = rs.getString("learning_type");
		e.approvalRequired = rs.getBoolean("requires_approval");
		return e;
	}

	private static Enrollment fetch(final Connection connection, final String column, final String value) {
		if (value == null) {
			return null;
		}
		try (PreparedStatement ps = connection.prepareStatement("SELECT " + COLUMNS + " FROM learning_module WHERE " + column + " = ?")) {
			ps.setString(1, value);
			final Enrollment e;
			try (ResultSet rs = ps.executeQuery()) {
				e = rs.next() ? read(rs) : null;
			}
			if (e != null) {
				e.loadParts(connection);
				e.loadCredits(connection);
				e.prerequisites = loadPrerequisites(connection, e.code);
				e.chargeType = Fee.loadChargeType(connection, e.id, e.courseId);
				e.directLaunch = loadDirectLaunch(connection, e.id);
				e.loadPolicy(connection);
			}
			return e;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The provider that reads a course's enrollment details as they stand. */
	public static final com.lorlator.appl.PermissionProvider DEFAULT_PROVIDER = new com.lorlator.appl.PermissionProvider();

	/** Whether the module opens straight from a course list, without its details (table module_launch_settings). */
	private boolean directLaunch;

	private static boolean loadDirectLaunch(final Connection connection, final String moduleId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT direct_launch FROM module_launch_settings WHERE module_id = ?")) {
			ps.setString(1, moduleId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getBoolean(1);
			}
		}
	}

	/** The module as the catalog offers it: how it is launched. */
	public CatalogEntry getCatalogItem() {
		return new CatalogEntry(new LaunchSettings(directLaunch));
	}

	/** A module as the catalog offers it. */
	public static final class CatalogEntry {

		private final LaunchSettings launchSettings;

		CatalogEntry(final LaunchSettings launchSettings) {
			this.launchSettings = launchSettings;
		}

		public LaunchSettings getLaunchSettings() {
			return launchSettings;
		}
	}

	/** How a module is launched. */
	public static final class LaunchSettings {

		private final boolean directLaunch;

		LaunchSettings(final boolean directLaunch) {
			this.directLaunch = directLaunch;
		}

		public boolean isDirectLaunch() {
			return directLaunch;
		}
	}

	/** The module with that id; null where there is none. */
	public static Enrollment load(final Connection connection, final String id) {
		return fetch(connection, "module_id", id);
	}

	public static Enrollment find(final Connection connection, final String id) {
		return fetch(connection, "module_id", id);
	}

	/** The modules with those ids, by id; ids of no module are left out. */
	public static Map<String, Enrollment> loadAll(final Connection connection, final List<String> ids) {
		final Map<String, Enrollment> all = new LinkedHashMap<String, Enrollment>();
		for (String id : ids) {
			final Enrollment e = load(connection, id);
			if (e != null) {
				all.put(id, e);
			}
		}
		return all;
	}

	/** The module with that code; null where there is none. */
	public static Enrollment findModule(final Connection connection, final String code) {
		return fetch(connection, "code", code);
	}

	/** A module id is a non-blank text without blanks. */
	public static boolean isValidModuleId(final String id) {
		return id != null && !id.isEmpty() && id.trim().equals(id) && id.indexOf(' ') < 0;
	}

	/** A new id for a course, from the generator of the request. */
	public static String newCourseId(final com.lorlator.core.RequestContext context) {
		return context.getIdGenerator().nextId();
	}

	/**
	 * Stores a new learning module (table learning_module): its title, code and id as the item
	 * gives them (id, label, value), its learning type (made of sessions where the type has them),
	 * whether enrolling needs approval, its description and objectives, the course its sessions
	 * belong to, its language and subject. The module as stored.
	 */
	public static Enrollment create(final Object request, final Connection connection, final com.lorlator.util.ChoiceItem item,
			final Module type, final boolean approvalRequired, final String description, final String[] objectives,
			final com.lorlator.dao.appl.course.CourseDao courses, final String courseId, final String languageId,
			final String subjectId, final java.util.Set<?> prerequisites, final com.lorlator.appl.user.User creator,
			final String source, final java.util.Locale locale, final com.lorlator.appl.esignature.ESignature signature) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO learning_module (module_id, code, title, description, "
				+ "kind, course_id, language_id, objectives, subject_id, learning_type, requires_approval) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, item.value);
			ps.setString(2, item.label);
			ps.setString(3, item.id);
			ps.setString(4, description);
			ps.setString(5, Module.hasSessions(type) ? KIND_COMPOSITE : null);
			ps.setString(6, courseId);
			ps.setString(7, languageId == null || languageId.isEmpty() ? (locale == null ? null : locale.getLanguage()) : languageId);
			ps.setString(8, objectives == null ? null : String.join("\n", objectives));
			ps.setString(9, subjectId);
			ps.setString(10, type == null ? null : type.key);
			ps.setBoolean(11, approvalRequired);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return load(connection, item.value);
	}

	/**
	 * Stores the module's title (table learning_module) and, for a module made of sessions, its
	 * sessions created or changed since it was read; the module is then read again from the
	 * cache of the copy context, and the notifier tells the listeners of the change.
	 */
	public void save(final java.util.Set<String> options, final com.lorlator.core.CopyContext copy,
			final com.lorlator.mail.LogContext mail, final com.lorlator.appl.course.TranscriptService transcripts,
			final com.lorlator.core.leader.ChangeNotifier notifier, final com.lorlator.persistence.DataAccess access,
			final String source, final String userId, final com.lorlator.appl.transcript.TranscriptSource origin) {
		final Connection connection = copy.connection;
		try {
			try (PreparedStatement ps = connection.prepareStatement("UPDATE learning_module SET title = ? WHERE module_id = ?")) {
				ps.setString(1, title);
				ps.setString(2, id);
				ps.executeUpdate();
			}
			if (this instanceof CompositeEnrollment) {
				for (final com.lorlator.appl.allocation.CourseSession session : ((CompositeEnrollment) this).getSessions()) {
					if (session.isCreated() || session.isUpdated()) {
						session.saveBase(null, connection);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		if (copy.cache != null) {
			copy.cache.evict(id);
		}
		if (notifier != null) {
			notifier.notifyChanged();
		}
	}

	/** A new id for a training result. */
	public static String newResultId(final Connection connection) {
		return UUID.randomUUID().toString();
	}

	/** Removes the stored requirement links of the session of the learning object (table session_requirements). */
	public static void deleteLinks(final Connection connection, final String learningObjectId, final String sessionCode) {
		try (PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM session_requirements WHERE learning_object_id = ? AND session_code = ?")) {
			ps.setString(1, learningObjectId);
			ps.setString(2, sessionCode);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ record

	public String getId() {
		return id;
	}

	public String getModuleId() {
		return id;
	}

	/** The key of the module, its id. */
	public String getKey() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getDisplayId() {
		return displayId != null ? displayId : code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getName() {
		return title;
	}

	public String getLabel() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getVersion() {
		return version;
	}

	public int getLevel() {
		return level;
	}

	public int getAttempts() {
		return attempts;
	}

	public boolean isESignatureEnabled() {
		return eSignatureEnabled;
	}

	/** The id of the module's language. */
	public String getLanguageId() {
		return languageId;
	}

	/** Loads what the module is made of (its sessions or courses); a plain module has no parts. */
	protected void loadParts(final Connection connection) {
	}

	/** The learning type of the module (its kind of delivery), or null. */
	public Module getModule() {
		return learningType == null ? null : Module.fromLabel(learningType);
	}

	public String[] getObjectives() {
		return objectives;
	}

	public String getObjective(final int index) {
		return objectives[index];
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	// What a transcript takes over from the module a user is enrolled in: the progress made, when
	// the user enrolled, whether it is completed, and its learning objects by code.
	private double progress;
	private Timestamp enrolledDate;
	private boolean completed;
	private final Map<String, LearningObject> learningObjects = new LinkedHashMap<String, LearningObject>();

	public double getProgress() {
		return progress;
	}

	public void setProgress(final double progress) {
		this.progress = progress;
	}

	public Timestamp getEnrolledDate() {
		return enrolledDate;
	}

	public void setEnrolledDate(final Timestamp enrolledDate) {
		this.enrolledDate = enrolledDate;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(final boolean completed) {
		this.completed = completed;
	}

	/** Whether the module's language bundles must have a title. */
	private boolean titleRequired;

	public boolean isTitleRequired() {
		return titleRequired;
	}

	/** What the module offers beside its own content: its language bundles. */
	public static final class Options {

		private final boolean languageBundles;

		Options(final boolean languageBundles) {
			this.languageBundles = languageBundles;
		}

		public boolean hasLanguageBundles() {
			return languageBundles;
		}
	}

	public Options getOptions() {
		return new Options(!learningObjects.isEmpty());
	}

	/** The charges learners can take with the module, by charge id. */
	private final Map<String, com.lorlator.appl.catalog.charges.ChargeItem> charges = new LinkedHashMap<String, com.lorlator.appl.catalog.charges.ChargeItem>();

	public Map<String, com.lorlator.appl.catalog.charges.ChargeItem> getCharges() {
		return charges;
	}

	/** The module's learning object with that code, or null. */
	public LearningObject getLearningObject(final String code) {
		return learningObjects.get(code);
	}

	public void addLearningObject(final String code, final LearningObject learningObject) {
		learningObjects.put(code, learningObject);
	}

	private Timestamp dueDate;
	private Timestamp maximumDate;

	/** The items of the module, by code: none for a module of one piece. */
	public Map<String, CourseItem> getItems() {
		return new LinkedHashMap<String, CourseItem>();
	}

	/** The date the module is due by, or null. */
	public Timestamp getDueDate() {
		return dueDate;
	}

	/** The latest date the module can be completed by, or null. */
	public Timestamp getMaximumDate() {
		return maximumDate;
	}

	/** Removes the learners' enrollments in the session of the course. */
	public static void deleteEnrollments(final Connection connection, final String sessionId, final String courseId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM session_enrollments WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The credits the module gives, by credit type (table module_credits). */
	private final Map<String, Float> credits = new LinkedHashMap<>();

	private void loadCredits(final Connection connection) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT credit_type, credits FROM module_credits WHERE module_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					credits.put(rs.getString(1), rs.getFloat(2));
				}
			}
		}
	}

	/** The credits of the type the module gives; null where it gives none of that type. */
	public Float getCredits(final String creditType) {
		return credits.get(creditType);
	}

	// ------------------------------------------------------------------ charges (the charge checker)

	/** How the module is charged for (session_charge rows of the module in its course). */
	private ChargeType chargeType = ChargeType.NO_CHARGE;

	public ChargeType getChargeType() {
		return chargeType;
	}

	/** The module's stored fee. */
	public Fee getFee(final ContextManager context, final Connection connection) {
		return Fee.load(connection, id, courseId, false);
	}

	/** The module's stored additional fee. */
	public Fee getAdditionalFee(final ContextManager context, final Connection connection) {
		return Fee.load(connection, id, courseId, true);
	}

	/** The item of the module with that code, or null. */
	public CourseItem getItem(final String code) {
		return getItems().get(code);
	}

	/** The name a roster shows for the enrollment: its title. */
	public String getDisplayName() {
		return getName();
	}

	/** The name a row of a record with that locator shows for the enrollment: its title, else the locator. */
	public String displayName(final String locator) {
		final String name = getDisplayName();
		return name == null || name.isEmpty() ? locator : name;
	}

	/** The learning type of the enrollment: its module. */
	public Module getType() {
		return getModule();
	}

	/** Whether enrollments in the module wait for approval (column requires_approval). */
	private boolean approvalRequired;
	/** The codes of the courses required before this one (table course_prerequisites). */
	private List<String> prerequisites = new java.util.ArrayList<String>();

	public boolean requiresApproval() {
		return approvalRequired;
	}

	public List<String> getPrerequisites() {
		return prerequisites;
	}

	/** The values of the module's dynamic attributes, by attribute id. */
	private final Map<String, String> moduleAttributeValues = new LinkedHashMap<String, String>();

	public Map<String, String> getModuleAttributeValues() {
		return moduleAttributeValues;
	}

	private static List<String> loadPrerequisites(final Connection connection, final String code) throws SQLException {
		final List<String> codes = new java.util.ArrayList<String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT required_code FROM course_prerequisites WHERE course_code = ? ORDER BY required_code")) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					codes.add(rs.getString(1));
				}
			}
		}
		return codes;
	}

	/**
	 * The module's learning object as the user sees it for the session: the one stored under the
	 * session's id where there is one, else one holding the module's own title and description.
	 */
	public LearningObject getLearningObject(final com.lorlator.appl.user.User user, final String sessionId, final Connection connection) {
		final LearningObject stored = sessionId != null ? learningObjects.get(sessionId) : null;
		if (stored != null) {
			return stored;
		}
		final LearningObject own = new LearningObject(id, languageId, title, false, null, null);
		own.setTitle(title);
		own.setDescription(description);
		return own;
	}

	// ------------------------------------------------------------------ as a learner's course tree sees it

	private String scopeId;
	private String scopeName;
	private String sectionCode;
	private String stateCode;

	/** The language bundles (learning objects) of the module. */
	public List<LearningObject> getLanguageBundles() {
		return new java.util.ArrayList<LearningObject>(learningObjects.values());
	}

	/** The catalog course the module belongs to. */
	public String getCatalogId() {
		return courseId;
	}

	/** The code the module's catalog data is kept under. */
	public String getPathKey() {
		return code;
	}

	public String getScopeId() {
		return scopeId;
	}

	public String getScopeName() {
		return scopeName;
	}

	public String getSectionCode() {
		return sectionCode;
	}

	public String getStateCode() {
		return stateCode;
	}

	/** A new transcript record of the user for the module (its session given by code), not started yet. */
	public com.lorlator.appl.transcript.Transcript createRecord(final com.lorlator.appl.user.User user, final String sessionCode,
			final Connection connection) {
		final com.lorlator.appl.transcript.Transcript record = new com.lorlator.appl.transcript.Transcript();
		final String recordId = newResultId(connection);
		record.setId(recordId);
		record.setKey(recordId);
		record.setUserId(user.getUserId());
		record.setCourseId(courseId);
		record.setCode(code);
		record.setTitle(title);
		record.setStatus(com.lorlator.appl.course.CourseStatus.NOT_STARTED);
		record.setStartDate(new Timestamp(System.currentTimeMillis()));
		return record;
	}

	// ------------------------------------------------------------------ enrollment policy

	/**
	 * One setting of the enrollment policy: whether it is switched on, whether it is approved
	 * (for the seat and waiting-list limits: whether the list is unlimited), and its note.
	 */
	public static final class Policy {
		private boolean enabled;
		private boolean approved;
		private String note;
		private boolean passwordEnabled;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(final boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isApproved() {
			return approved;
		}

		public void setApproved(final boolean approved) {
			this.approved = approved;
		}

		public String getNote() {
			return note;
		}

		public void setNote(final String note) {
			this.note = note;
		}

		/** Whether enrolling under the setting asks for a password. */
		public boolean isPasswordEnabled() {
			return passwordEnabled;
		}

		public void setPasswordEnabled(final boolean passwordEnabled) {
			this.passwordEnabled = passwordEnabled;
		}
	}

	/** The seat limit of the module (enabled: seats are limited) and its waiting list (approved: the list is unlimited). */
	private final Policy policy = new Policy();
	/** Whether anyone may enroll, without being assigned. */
	private boolean publicEnrollment;
	/** The id of the enrollment policy the module follows. */
	private String policyId;
	/** Whether access to the module is controlled. */
	private boolean accessControlled;
	/** The seats of the module. */
	private int seats;
	/** The most users the waiting list holds. */
	private int maxWaitlist;
	/** The ids of the users associated with the module's sections. */
	private final List<String> sectionIds = new java.util.ArrayList<String>();

	/** Reads the module's enrollment policy (columns of learning_module). */
	private void loadPolicy(final Connection connection) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT public_enrollment, policy_id, access_controlled, seat_limit, seats, "
				+ "waitlist_unlimited, max_waitlist FROM learning_module WHERE module_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					publicEnrollment = rs.getBoolean("public_enrollment");
					policyId = rs.getString("policy_id");
					accessControlled = rs.getBoolean("access_controlled");
					policy.setEnabled(rs.getBoolean("seat_limit"));
					seats = rs.getInt("seats");
					policy.setApproved(rs.getBoolean("waitlist_unlimited"));
					maxWaitlist = rs.getInt("max_waitlist");
				}
			}
		}
	}

	public Policy getPolicy() {
		return policy;
	}

	public boolean isPublic() {
		return publicEnrollment;
	}

	public void setPublic(final boolean publicEnrollment) {
		this.publicEnrollment = publicEnrollment;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(final String policyId) {
		this.policyId = policyId;
	}

	/** Whether access to the module is controlled (the value of its access control check box). */
	public boolean getValue() {
		return accessControlled;
	}

	public void setValue(final boolean accessControlled) {
		this.accessControlled = accessControlled;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(final int seats) {
		this.seats = seats;
	}

	public int getMaxWaitlist() {
		return maxWaitlist;
	}

	public void setMaxWaitlist(final int maxWaitlist) {
		this.maxWaitlist = maxWaitlist;
	}

	public List<String> getSectionIds() {
		return sectionIds;
	}

	// The course settings a course document import applies to the module (custom.fresenius course importers).
	private final Map<String, String> catalogs = new LinkedHashMap<String, String>();
	private final List<String> audienceList = new java.util.ArrayList<String>();
	private Map<String, String> examOptions = new LinkedHashMap<String, String>();
	private final Map<String, String> moduleValues = new LinkedHashMap<String, String>();
	private java.util.Locale locale;
	private boolean requireESignature;
	private com.lorlator.appl.esignature.ESignatureSettings eSignatureSettings;
	private boolean examMandatory;
	private Integer certification;
	private boolean evaluationMandatory;
	private String evaluationName;
	private String evaluationId;
	private Boolean showInCatalog;
	private com.lorlator.appl.catalog.access.EnrollmentPolicy enrollmentPolicy;
	private String enrollmentPolicyOwnerId;
	private String userId;
	private String primaryBundle;
	private boolean recurring;

	/** Whether the module is new (not stored yet) and whether it recurs. */
	public static final class State {

		private final boolean newModule;
		private final boolean recurring;

		State(final boolean newModule, final boolean recurring) {
			this.newModule = newModule;
			this.recurring = recurring;
		}

		public boolean isNew() {
			return newModule;
		}

		public boolean isRecurring() {
			return recurring;
		}
	}

	public State getState() {
		return new State(id == null, recurring);
	}

	/** The locale of the site the connection's data is kept for: the locale of the application. */
	public static java.util.Locale localeFor(final Connection connection) {
		return java.util.Locale.getDefault();
	}

	public void setLocale(final java.util.Locale locale) {
		this.locale = locale;
	}

	public void clearCatalogs() {
		catalogs.clear();
	}

	/** Lists the module in the catalog of the id (its code and name given). */
	public void addCatalog(final String catalogId, final String code, final String name) {
		catalogs.put(catalogId, code);
	}

	public String[] getCatalogIds() {
		return catalogs.keySet().toArray(new String[0]);
	}

	public List<String> getAudienceList() {
		return audienceList;
	}

	public void setRequireESignature(final boolean requireESignature) {
		this.requireESignature = requireESignature;
	}

	public void setESignatureSettings(final com.lorlator.appl.esignature.ESignatureSettings eSignatureSettings) {
		this.eSignatureSettings = eSignatureSettings;
	}

	public void setExamMandatory(final boolean examMandatory) {
		this.examMandatory = examMandatory;
	}

	/** The exams of the module: title by exam id. */
	public void setExamOptions(final Map<String, String> examOptions) {
		this.examOptions = examOptions;
	}

	public void addExam(final String examId, final String title) {
		examOptions.put(examId, title);
	}

	public void setCertification(final Integer certification) {
		this.certification = certification;
	}

	public void setEvaluationMandatory(final boolean evaluationMandatory) {
		this.evaluationMandatory = evaluationMandatory;
	}

	public void setEvaluationName(final String evaluationName) {
		this.evaluationName = evaluationName;
	}

	public void setEvaluationId(final String evaluationId) {
		this.evaluationId = evaluationId;
	}

	public void setShowInCatalog(final Boolean showInCatalog) {
		this.showInCatalog = showInCatalog;
	}

	/** The values of the module attributes, by attribute key. */
	public Map<String, String> getModuleValues() {
		return moduleValues;
	}

	/** Gives the module the enrollment policy of the id, as the catalog handle finds it, set by the owner given. */
	public void applyEnrollmentPolicy(final com.lorlator.appl.catalog.access.CatalogHandle handle, final Connection connection,
			final String policyId, final String ownerId) {
		this.enrollmentPolicy = handle.getEnrollmentPolicy(connection, policyId);
		this.enrollmentPolicyOwnerId = ownerId;
	}

	private String ownerId;

	public void setOwnerId(final String ownerId) {
		this.ownerId = ownerId;
	}

	/** The user the module is enrolled for. */
	public String getUserId() {
		return userId;
	}

	/** The language bundle the module's content is kept in. */
	public String getPrimaryBundle() {
		return primaryBundle;
	}

	/** The content type of the module: its learning type. */
	public String getContentType() {
		return learningType;
	}

	// ------------------------------------------------------------------ as the course home page shows it

	/** How the module shows its image. */
	private com.lorlator.appl.image.ImageOption imageOption = new com.lorlator.appl.image.ImageOption(
			new com.lorlator.appl.image.ImageOption.DisplaySettings(com.lorlator.appl.image.ImageMode.DEFAULT, false),
			new com.lorlator.appl.image.ImageOption.ImageSettings(null));
	/** The module's own image, relative to the folder of the image settings. */
	private String imagePath;
	/** The code of the module's status (a key of the status lookup), 0 for none. */
	private int status;
	/** The skin the module's content shows in. */
	private String skin;
	/** Who may open the module's wiki space, its space and its text. */
	private WikiAccessMode wikiAccessMode = WikiAccessMode.ALL_USERS;
	private String wikiSpace;
	private String wikiText;
	/** The categories of the module, as shown. */
	private String categories;
	/** The keywords of the module. */
	private String[] keywords = new String[0];
	/** The footer of the module's page. */
	private String footer;

	public com.lorlator.appl.image.ImageOption getImageOption() {
		return imageOption;
	}

	public void setImageOption(final com.lorlator.appl.image.ImageOption imageOption) {
		this.imageOption = imageOption;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(final String imagePath) {
		this.imagePath = imagePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(final String skin) {
		this.skin = skin;
	}

	public WikiAccessMode getWikiAccessMode() {
		return wikiAccessMode;
	}

	public void setWikiAccessMode(final WikiAccessMode wikiAccessMode) {
		this.wikiAccessMode = wikiAccessMode;
	}

	public String getWikiSpace() {
		return wikiSpace;
	}

	public void setWikiSpace(final String wikiSpace) {
		this.wikiSpace = wikiSpace;
	}

	public String getWikiText() {
		return wikiText;
	}

	public void setWikiText(final String wikiText) {
		this.wikiText = wikiText;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(final String categories) {
		this.categories = categories;
	}

	/** The lines of the module's description. */
	public List<String> getDescriptionLines() {
		return description == null ? new java.util.ArrayList<String>() : java.util.Arrays.asList(description.split("\\r?\\n"));
	}

	public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(final String[] keywords) {
		this.keywords = keywords;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(final String footer) {
		this.footer = footer;
	}

	/** The key the catalog's pages show modules under: the site's view key (table catalog_view_settings); null where none is set. */
	public static String loadViewKey(final Connection connection) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT view_key FROM catalog_view_settings WHERE setting_id = ?")) {
			ps.setString(1, "default");
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The details a module's catalog page shows: help on enrolling, its instructor, forum, summary, image and the modules that replace it. */
	private boolean enrollmentHelp;
	private String instructorKey;
	private int forumId = -1;
	private boolean forumEnabled;
	private String forumKey;
	private String summary;
	private String imageName;
	private boolean viewable = true;
	private boolean peerComments;
	private final java.util.Set<String> replacements = new java.util.LinkedHashSet<String>();

	public boolean hasEnrollmentHelp() {
		return enrollmentHelp;
	}

	public void setEnrollmentHelp(final boolean enrollmentHelp) {
		this.enrollmentHelp = enrollmentHelp;
	}

	public String getInstructorKey() {
		return instructorKey;
	}

	public void setInstructorKey(final String instructorKey) {
		this.instructorKey = instructorKey;
	}

	/** The id of the module's forum; -1 where it has none. */
	public int getForumId() {
		return forumId;
	}

	public void setForumId(final int forumId) {
		this.forumId = forumId;
	}

	/** Whether the module's forum is on. */
	public boolean hasForum() {
		return forumEnabled;
	}

	public void setForumEnabled(final boolean forumEnabled) {
		this.forumEnabled = forumEnabled;
	}

	public String getForumKey() {
		return forumKey;
	}

	public void setForumKey(final String forumKey) {
		this.forumKey = forumKey;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(final String summary) {
		this.summary = summary;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(final String imageName) {
		this.imageName = imageName;
	}

	/** Whether users may open the module's page. */
	public boolean isViewable() {
		return viewable;
	}

	public void setViewable(final boolean viewable) {
		this.viewable = viewable;
	}

	/** Whether learners may comment on (review) the module. */
	public boolean allowsPeerComments() {
		return peerComments;
	}

	public void setPeerComments(final boolean peerComments) {
		this.peerComments = peerComments;
	}

	/** The kinds of replacement the module has (other modules that replace it); empty where none. */
	public java.util.Set<String> getReplacements() {
		return replacements;
	}

	/** The value the module holds for the dynamic attribute of that id; null where it holds none. */
	public String getAttributeValue(final String attributeId) {
		return moduleAttributeValues.get(attributeId);
	}

	/** Whether the module is charged for: it has a stored fee above zero. */
	public boolean hasFee(final Connection connection) {
		final Fee fee = Fee.load(connection, id, courseId, false);
		return fee != null && fee.getCost() != null && fee.getCost().amount > 0;
	}

	/** The sessions of the module's course as the query lists them: all, or only the active ones. */
	public List<com.lorlator.appl.allocation.CourseSession> getSessions(final com.lorlator.appl.course.SessionQuery query) {
		final List<com.lorlator.appl.allocation.CourseSession> sessions = new java.util.ArrayList<com.lorlator.appl.allocation.CourseSession>();
		for (final com.lorlator.appl.allocation.CourseSession session : new com.lorlator.appl.allocation.ConnectionCourseSource(query.getConnection()).getSessions(this)) {
			if (!query.isOpenOnly() || session.getStatus() == com.lorlator.appl.allocation.EnrollmentStatus.ACTIVE) {
				sessions.add(session);
			}
		}
		return sessions;
	}

	/** The language bundle of the module in the language of that tag, where it has one. */
	public com.google.common.base.Optional<LearningObject> findLanguageBundle(final String languageTag) {
		for (final LearningObject bundle : learningObjects.values()) {
			if (languageTag != null && (languageTag.equals(bundle.getLanguageTag()) || languageTag.equals(bundle.getLocaleTag()))) {
				return com.google.common.base.Optional.of(bundle);
			}
		}
		return com.google.common.base.Optional.absent();
	}

	/**
	 * The catalog folders the module is listed in, as its language bundle of that language holds them
	 * (where it has none, that of its first bundle); with the hidden ones too where includeHidden is set.
	 */
	public List<com.lorlator.appl.catalog.CatalogEntry> getCatalogEntries(final String languageTag, final boolean includeHidden) {
		LearningObject bundle = findLanguageBundle(languageTag).orNull();
		if (bundle == null && !learningObjects.isEmpty()) {
			bundle = learningObjects.values().iterator().next();
		}
		final List<com.lorlator.appl.catalog.CatalogEntry> entries = new java.util.ArrayList<com.lorlator.appl.catalog.CatalogEntry>();
		if (bundle != null) {
			for (final com.lorlator.appl.catalog.CatalogEntry entry : bundle.getItems()) {
				if (includeHidden || entry.isVisible()) {
					entries.add(entry);
				}
			}
		}
		return entries;
	}

	// The settings of the item as the catalog item page edits them.

	private boolean newItem;
	private String note;
	private String link;
	private String altName;
	private boolean dates;
	private com.lorlator.appl.catalog.CommentMode dateMode;
	private boolean peerReviewEnabled;
	private String titleText;
	private boolean wikiEnabled;
	private boolean commentsOnly;
	private LinkFlags linkFlags = new LinkFlags();
	private String comments;
	private com.lorlator.appl.CourseStatus selectorStatus;
	private String selectedUser;
	private boolean selectorId;
	private java.util.Collection<String> groupIds = new java.util.ArrayList<String>();
	private String groupId;

	/** Whether the item is being created (not saved yet). */
	public boolean isNewItem() {
		return newItem;
	}

	public void setNewItem(final boolean newItem) {
		this.newItem = newItem;
	}

	/** The note shown with the item. */
	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	/** The address the item links to. */
	public String getLink() {
		return link;
	}

	public void setLink(final String link) {
		this.link = link;
	}

	/** The alternative (wiki) name of the item. */
	public String getAltName() {
		return altName;
	}

	public void setAltName(final String altName) {
		this.altName = altName;
	}

	/** Whether the item shows dates. */
	public boolean hasDates() {
		return dates;
	}

	public void setDates(final boolean dates) {
		this.dates = dates;
	}

	/** How the item's dates are shown. */
	public com.lorlator.appl.catalog.CommentMode getDateMode() {
		return dateMode;
	}

	public void setDateMode(final com.lorlator.appl.catalog.CommentMode dateMode) {
		this.dateMode = dateMode;
	}

	/** Whether the item may be peer reviewed. */
	public boolean isPeerReviewEnabled() {
		return peerReviewEnabled;
	}

	public void setPeerReviewEnabled(final boolean peerReviewEnabled) {
		this.peerReviewEnabled = peerReviewEnabled;
	}

	/** The title as edited (the text of the title field). */
	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(final String titleText) {
		this.titleText = titleText;
	}

	/** Whether the item has a wiki page. */
	public boolean isWikiEnabled() {
		return wikiEnabled;
	}

	public void setWikiEnabled(final boolean wikiEnabled) {
		this.wikiEnabled = wikiEnabled;
	}

	/** Whether the discussion is a forum category (comments only) rather than a forum topic. */
	public boolean isCommentsOnly() {
		return commentsOnly;
	}

	public void setCommentsOnly(final boolean commentsOnly) {
		this.commentsOnly = commentsOnly;
	}

	/** The names of the forum category and topic the discussion is linked to. */
	public LinkFlags getLinkFlags() {
		return linkFlags;
	}

	public void setLinkFlags(final LinkFlags linkFlags) {
		this.linkFlags = linkFlags;
	}

	/** The description of the item. */
	public String getComments() {
		return comments;
	}

	public void setComments(final String comments) {
		this.comments = comments;
	}

	/** Whom a course selector offers its courses to. */
	public com.lorlator.appl.CourseStatus getSelectorStatus() {
		return selectorStatus;
	}

	public void setSelectorStatus(final com.lorlator.appl.CourseStatus selectorStatus) {
		this.selectorStatus = selectorStatus;
	}

	/** The user a course selector offers its courses to. */
	public String getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(final String selectedUser) {
		this.selectedUser = selectedUser;
	}

	/** Whether a course selector shows the ids of its courses. */
	public boolean getSelectorId() {
		return selectorId;
	}

	public void setSelectorId(final boolean selectorId) {
		this.selectorId = selectorId;
	}

	/** The ids of the user groups the item is open to. */
	public java.util.Collection<String> getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(final java.util.Collection<String> groupIds) {
		this.groupIds = groupIds;
	}

	/** The id of the user the item is owned by. */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(final String groupId) {
		this.groupId = groupId;
	}



	/** The names of the forum category and the forum topic an item's discussion is linked to. */
	public static final class LinkFlags {

		private String categoryName;
		private String topicName;

		/** The name of the linked forum category (comments only), else that of the linked topic. */
		public String format(final boolean commentsOnly) {
			final String name = commentsOnly ? categoryName : topicName;
			return name == null ? "" : name;
		}

		public void setCategoryName(final String categoryName) {
			this.categoryName = categoryName;
		}

		public void setTopicName(final String topicName) {
			this.topicName = topicName;
		}
	}
}
