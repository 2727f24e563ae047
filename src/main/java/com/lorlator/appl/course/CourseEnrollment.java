package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's enrollment in a course item: the item, offering and session, who asked for it and how
 * it was assigned, its dates and status.
 */
public class CourseEnrollment {

	private String id;
	private String key;
	private String userId;
	private String learnerId;
	private String courseId;
	private String transcriptId;
	private String creditTranscriptId;
	private String itemCode;
	private String subItemCode;
	private String offeringId;
	private String sessionId;
	private String sectionId;
	private String parentId;
	private String linkedCode;
	private String linkedKey;
	private String linkedCourseId;
	private String targetCode;
	private String catalogId;
	private String catalogKey;
	private String catalogType;
	private String clonedId;
	private String contentToken;
	private String language;
	private String organizationId;
	private String pageTitle;
	private String recordKey;
	private String referenceId;
	private String remarks;
	private String comments;
	private String requesterId;
	private String assessorId;
	private String assignmentId;
	private String enrollmentKey;
	private String returnUrl;
	private String selectedKey;
	private String sortKey;
	private String termId;
	private String setSessionSelection;
	private CourseStatus status;
	private EnrollmentStatus secondaryStatus;
	private EnrollmentStatus result;
	private AssignmentType assignmentType;
	private TranscriptSource source;
	private Timestamp startDate;
	private Timestamp endDate;
	private Timestamp enrollmentDate;
	private Timestamp dueDate;
	private Timestamp requiredCompletionDate;
	private boolean completed;
	private boolean deactivated;
	private boolean enabled;
	private boolean highlightEnabled;
	private boolean highlighted;
	private boolean linked;
	private boolean mandatory;
	private boolean original;
	private boolean overriding;
	private boolean resumable;
	private boolean tracked;
	private boolean cancellable;
	private boolean eSignatureRequired;

	/** The item code of an enrollment. */
	public static final Function<CourseEnrollment, String> ITEM_CODE_FUNCTION = new Function<CourseEnrollment, String>() {
		@Override
		public String apply(final CourseEnrollment enrollment) {
			// A null element throws NullPointerException; an enrollment with no item code gives
			// null.
			return enrollment.getItemCode();
		}
	};

	/**
	 * Starts true for every instance, whichever constructor made it.
	 */
	private boolean isNew = true;

	/** The options the enrolling user chose: override the capacity and the prerequisites, notify, default language, date given. */
	private boolean overrideCapacity;
	private boolean overridePrerequisites;
	private boolean sendNotification;
	/**
	 * Set by setSendNotification even for false, so applyDefaults leaves an explicit choice alone
	 * and fills in "notify" only when none was made.
	 */
	private boolean sendNotificationSet;
	private boolean useDefaultLanguage;
	private boolean dateSpecified;

	public CourseEnrollment() {
	}

	/** A new enrollment of the learner in the module's course item, in the learning object (language) given, made by the assigner. */
	public CourseEnrollment(final User learner, final com.lorlator.appl.Enrollment module, final String itemId,
			final com.lorlator.dao.binding.LearningObject learningObject, final com.lorlator.core.IdGenerator ids, final String assignerId) {
		// Each construction draws a fresh id from the generator, so two enrollments built from the
		// same arguments still differ.
		this.id = ids.nextId();
		// userId and learnerId both hold the learner's id; the assigner goes to requesterId.
		this.userId = learner.getUserId();
		this.learnerId = learner.getUserId();
		this.courseId = module.getCourseId();
		// The item id is stored as the session id, which getEligibility then expects a session
		// for.
		this.sessionId = itemId;
		this.itemCode = module.getCode();
		// A null learning object leaves the language null rather than failing.
		this.language = learningObject == null ? null : learningObject.getLanguageCode();
		this.requesterId = assignerId;
		// The enrollment date is the moment of construction.
		this.enrollmentDate = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Writes remarks, read back by getRemarks.
	 */
	public void setRemark(final String remark) {
		this.remarks = remark;
	}

	public void setOverrideCapacity(final boolean overrideCapacity) {
		this.overrideCapacity = overrideCapacity;
	}

	public boolean isOverrideCapacity() {
		return overrideCapacity;
	}

	public void setOverridePrerequisites(final boolean overridePrerequisites) {
		this.overridePrerequisites = overridePrerequisites;
	}

	public boolean isOverridePrerequisites() {
		return overridePrerequisites;
	}

	public void setSendNotification(final boolean sendNotification) {
		this.sendNotification = sendNotification;
		this.sendNotificationSet = true;
	}

	public boolean isSendNotification() {
		return sendNotification;
	}

	public void setUseDefaultLanguage(final boolean useDefaultLanguage) {
		this.useDefaultLanguage = useDefaultLanguage;
	}

	public void setDateSpecified(final boolean dateSpecified) {
		this.dateSpecified = dateSpecified;
	}

	/**
	 * Takes the settings' defaults of enrollments ("key=value" pairs, comma separated: mandatory,
	 * notify) where the enrolling user set none.
	 */
	public void applyDefaults(final Connection connection, final String defaults) {
		// Null defaults change nothing.
		if (defaults == null) {
			return;
		}
		// Example: "mandatory=true, notify=false" sets mandatory to true and, unless
		// setSendNotification was called, sendNotification to false. Pairs without "=", unknown
		// keys and an empty string are skipped; a value that is not "true" in any case counts as
		// false.
		for (final String pair : defaults.split(",")) {
			// The limit of 2 keeps any further "=" inside the value.
			final String[] keyValue = pair.trim().split("=", 2);
			// Unlike notify, the mandatory default always wins: there is no flag for a value set
			// by the user.
			if (keyValue.length == 2 && "mandatory".equals(keyValue[0].trim())) {
				mandatory = Boolean.parseBoolean(keyValue[1].trim());
			} else if (keyValue.length == 2 && "notify".equals(keyValue[0].trim()) && !sendNotificationSet) {
				sendNotification = Boolean.parseBoolean(keyValue[1].trim());
			}
		}
	}

	/** The enrollment with its session read in. */
	public CourseEnrollment loadDetails(final Connection connection) {
		// Returns this enrollment so calls can be chained.
		setSession(getSession(connection));
		return this;
	}

	/**
	 * Whether the learner can be enrolled in the session: SESSION_NOT_AVAILABLE where the enrollment
	 * names a session that is not there, else VALIDATION_OK_SO_FAR.
	 */
	public EnrollmentStatus getEligibility(final com.lorlator.config.context.ContextSettings settings, final com.lorlator.appl.Enrollment module,
			final com.lorlator.appl.allocation.CourseSession session) {
		// Only a named but missing session fails; an enrollment without a session id passes
		// whatever session is given, null included.
		if (sessionId != null && session == null) {
			return EnrollmentStatus.SESSION_NOT_AVAILABLE;
		}
		return EnrollmentStatus.VALIDATION_OK_SO_FAR;
	}
	/**
	 * The list is live: getChildren hands it out directly, so callers add children by adding to
	 * it.
	 */
	private final List<CourseEnrollment> children = new ArrayList<CourseEnrollment>();

	/** The enrollments made under this one, e.g. in the courses of a program. */
	public List<CourseEnrollment> getChildren() {
		return children;
	}

	/**
	 * Same live list as the instance getChildren.
	 */
	public static List<CourseEnrollment> getChildren(final CourseEnrollment parent) {
		return parent.children;
	}

	/** Whether the enrollment has not been stored yet. */
	public boolean isNew() {
		return isNew;
	}

	public boolean hasLinkedTarget() {
		// A null or empty linked key both mean no linked target.
		return linkedKey != null && !linkedKey.isEmpty();
	}

	/**
	 * setCourseStatus and setStatus write the same field, read by both getStatus and
	 * getCourseStatus.
	 */
	public void setCourseStatus(final CourseStatus status) {
		this.status = status;
	}

	public void setRequiresESignature(final boolean required) {
		this.eSignatureRequired = required;
	}

	/**
	 * Same field as isESignatureRequired.
	 */
	public boolean requiresESignature() {
		return eSignatureRequired;
	}

	/** The enrolled user as stored; null where there is none. */
	public User getLearner(final Connection connection) {
		// Loaded anew on each call from userId; nothing is kept.
		return User.load(null, connection, userId);
	}

	public User getUser(final Connection connection) {
		return getLearner(connection);
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getUserId() {
		return userId;
	}

	public String getLearnerId() {
		return learnerId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(final String courseId) {
		this.courseId = courseId;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public String getCreditTranscriptId() {
		return creditTranscriptId;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getSubItemCode() {
		return subItemCode;
	}

	public String getOfferingId() {
		return offeringId;
	}

	public void setOfferingId(final String offeringId) {
		this.offeringId = offeringId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

	public String getLinkedCode() {
		return linkedCode;
	}

	public String getLinkedKey() {
		return linkedKey;
	}

	public void setLinkedKey(final String linkedKey) {
		this.linkedKey = linkedKey;
	}

	public String getLinkedCourseId() {
		return linkedCourseId;
	}

	public String getTargetCode() {
		return targetCode;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public String getCatalogKey() {
		return catalogKey;
	}

	public String getCatalogType() {
		return catalogType;
	}

	public String getClonedId() {
		return clonedId;
	}

	public void setClonedId(final String clonedId) {
		this.clonedId = clonedId;
	}

	public String getContentToken() {
		return contentToken;
	}

	public void setContentToken(final String contentToken) {
		this.contentToken = contentToken;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(final String organizationId) {
		this.organizationId = organizationId;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getRecordKey() {
		return recordKey;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(final String comments) {
		this.comments = comments;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public String getAssessorId() {
		return assessorId;
	}

	public String getAssignmentId() {
		return assignmentId;
	}

	public String getEnrollmentKey() {
		return enrollmentKey;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public String getSelectedKey() {
		return selectedKey;
	}

	public void setSelectedKey(final String selectedKey) {
		this.selectedKey = selectedKey;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String getTermId() {
		return termId;
	}

	public String getSetSessionSelection() {
		return setSessionSelection;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(final CourseStatus status) {
		this.status = status;
	}

	public EnrollmentStatus getSecondaryStatus() {
		return secondaryStatus;
	}

	public void setSecondaryStatus(final EnrollmentStatus secondaryStatus) {
		this.secondaryStatus = secondaryStatus;
	}

	public EnrollmentStatus getResult() {
		return result;
	}

	public void setResult(final EnrollmentStatus result) {
		this.result = result;
	}

	public AssignmentType getAssignmentType() {
		return assignmentType;
	}

	public void setAssignmentType(final AssignmentType assignmentType) {
		this.assignmentType = assignmentType;
	}

	public TranscriptSource getSource() {
		return source;
	}

	public void setSource(final TranscriptSource source) {
		this.source = source;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(final Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(final Timestamp endDate) {
		this.endDate = endDate;
	}

	public Timestamp getEnrollmentDate() {
		return enrollmentDate;
	}

	public void setEnrollmentDate(final Timestamp enrollmentDate) {
		this.enrollmentDate = enrollmentDate;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(final Timestamp dueDate) {
		this.dueDate = dueDate;
	}

	public Timestamp getRequiredCompletionDate() {
		return requiredCompletionDate;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isDeactivated() {
		return deactivated;
	}

	public void setDeactivated(final boolean deactivated) {
		this.deactivated = deactivated;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(final boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(final boolean linked) {
		this.linked = linked;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isOriginal() {
		return original;
	}

	public boolean isOverriding() {
		return overriding;
	}

	public void setOverriding(final boolean overriding) {
		this.overriding = overriding;
	}

	public boolean isResumable() {
		return resumable;
	}

	public boolean isTracked() {
		return tracked;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public boolean isESignatureRequired() {
		return eSignatureRequired;
	}

	public CourseStatus getCourseStatus() {
		return status;
	}

	/** The key of the enrolled course. */
	public String courseKey;
	/** The page the enrollment was made from. */
	public Module navPage;
	/** The reference of the page the enrollment was made from. */
	public String pageReference;
	/** The enrollment of the master course this one is a section of; this enrollment where it is none. */
	public Enrollment2 masterEnrollment;
	/**
	 * Every enrollment starts with its own rule rather than null, so getWithdrawalRule returns
	 * null only after setWithdrawalRule(null).
	 */
	private WithdrawalRule withdrawalRule = new WithdrawalRule(false);

	/** How the learner may withdraw from the course. */
	public WithdrawalRule getWithdrawalRule() {
		return withdrawalRule;
	}

	public void setWithdrawalRule(final WithdrawalRule withdrawalRule) {
		this.withdrawalRule = withdrawalRule;
	}

	/** Whether the item takes its settings (its charges) from the module rather than from itself. */
	public static boolean usesModuleSetting(final com.lorlator.appl.Enrollment enrollment, final com.lorlator.appl.CourseItem item) {
		// A missing item counts as using the module setting.
		return item == null || item.getChargeType() == com.lorlator.appl.charge.ChargeType.USE_MODULE_SETTING;
	}

	private com.lorlator.appl.allocation.CourseSession session;

	/** The learning module enrolled in, as stored; null where there is none. */
	public com.lorlator.appl.Enrollment getContainer(final Connection connection) {
		// Loaded anew on each call by courseId.
		return com.lorlator.appl.Enrollment.load(connection, courseId);
	}

	/** The session of the module that the enrollment was placed in. */
	public void setSession(final com.lorlator.appl.allocation.CourseSession session) {
		this.session = session;
	}

	/** The session the enrollment was placed in (see setSession); null where none was set. */
	public com.lorlator.appl.allocation.CourseSession getSession(final Connection connection) {
		return session;
	}

	/**
	 * The date a completion recorded in the grade book stays valid to: the book's expiry date, or its
	 * validity days after the supplied start; the fallback where the book sets neither (or there is
	 * no book, or no start).
	 */
	public static Timestamp resolveDate(final GradeBook book, final Timestamp fallback,
			final java.util.function.Supplier<Timestamp> start) {
		if (book == null) {
			return fallback;
		}
		// An expiry date takes precedence over a validity period when the book has both.
		if (book.hasExpiryDate()) {
			return book.getExpiryDate();
		}
		if (book.hasValidityPeriod()) {
			// start is called only here, so it may be null unless the book has a validity period
			// and no expiry date, and its work is done only when needed.
			final Timestamp from = start.get();
			// Days are fixed 24-hour spans added to the instant: a start at t with 30 validity
			// days gives t + 2,592,000,000 ms, whatever clock changes fall between.
			return from == null ? fallback
					: new Timestamp(from.getTime() + java.util.concurrent.TimeUnit.DAYS.toMillis(book.getValidityDays().longValue()));
		}
		return fallback;
	}
}
