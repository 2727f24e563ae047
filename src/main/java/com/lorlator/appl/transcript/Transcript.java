/*
 * Holds one user's transcript record for a course as a mutable bean: its identifiers, the offering
 * and program it belongs to, dates, scores, flags and statuses, each set and read through plain
 * accessors. As a NamedItem it can be placed in a tree of records, where getCode names a record
 * and getParentCode hangs it under its master record. It does not override getReferenceCode, so a
 * record never names another as its reference. Two static Guava functions map records to their
 * course code or enrollment id, and one static string table is shared by every record. The grading
 * timestamp and the scope are derived from other fields rather than stored.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EntryFilter;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;

import java.sql.Timestamp;

/**
 * A user's transcript record for a course: its keys, offering, dates, scores and status.
 */
public class Transcript implements Identifiable, NamedItem {

	/**
	 * Shared by every instance of the class: a setStringTable call replaces the table that every
	 * later getStringTable caller sees, and it stays null until one is made.
	 */
	private static String[] stringTable;

	/** The transcript's course code. */
	public static final Function<Transcript, String> CODE_FUNCTION = new Function<Transcript, String>() {
		@Override
		public String apply(final Transcript transcript) {
			// Reads courseCode, not the code field that getCode returns: a record with courseCode
			// C1 and code X maps to C1 here but matches the key X in a KeyMatcher.
			return transcript.getCourseCode();
		}
	};

	/** The transcript's enrollment id. */
	public static final Function<Transcript, String> ENROLLMENT_ID = new Function<Transcript, String>() {
		@Override
		public String apply(final Transcript transcript) {
			return transcript.getEnrollmentId();
		}
	};

	/**
	 * id, key, transcriptId and code are four separate fields with their own setters, so setting
	 * one never changes the others.
	 */
	private String id;
	private String key;
	private String transcriptId;
	private String userId;
	private String courseId;
	private String courseCode;
	private String courseCodeName;
	private String courseName;
	private String courseKey;
	private String courseItemId;
	private String programCode;
	private String programId;
	private String offeringCode;
	private String offeringKey;
	private String sectionId;
	private String activityId;
	private String attemptId;
	/**
	 * The record's name in a tree of records. Because getReferenceCode stays null for a
	 * transcript, KeyMatcher and NodeKeyMatcher compare their key against this field only.
	 */
	private String code;
	private String category;
	private String certificateNo;
	private String comments;
	private String contentId;
	private String enrollmentId;
	private String enrollKey;
	private String groupKey;
	private String eventCode;
	private String instanceId;
	private String itemCode;
	private String itemId;
	private String itemKey;
	private String languageBundleId;
	private String learningId;
	private String linkedKey;
	private String linkedType;
	private String locator;
	private String lookupKey;
	private String mainKey;
	/**
	 * A null master code makes the record a root of the tree; otherwise it names the record's
	 * parent by that parent's code.
	 */
	private String masterCode;
	private String moduleId;
	private String notes;
	private String originKey;
	private String ownerDisplayName;
	private String ownerId;
	private String ownerName;
	private String reference;
	private String registrationId;
	private String remarks;
	private String sharedKey;
	private String sourceTranscriptId;
	private String subject;
	private String title;
	private String versionId;
	private String alias;
	private String gradeLabel;
	private String gradingMethod;
	private String progressId;
	/**
	 * Kept apart from the status field: setting the CourseStatus leaves this integer code as it
	 * was.
	 */
	private Integer statusCode;
	/**
	 * Boxed so that null can stand for no score, whereas maxScore and minScore are primitives that
	 * read 0.0 until set.
	 */
	private Double score;
	private Timestamp startDate;
	private Timestamp endDate;
	private Timestamp completionDate;
	private Timestamp expiryDate;
	private Timestamp signatureDate;
	private Timestamp signatureTime;
	private Timestamp validUntil;
	private Timestamp lastAccess;
	/**
	 * Read by getTimestamp whenever completionDate is null.
	 */
	private Timestamp createdTime;
	private Timestamp processedTime;
	/**
	 * The int, double, float and boolean fields start at zero or false, so an unset count, credit,
	 * weight or flag cannot be told apart from one explicitly set to zero or false.
	 */
	private int attempts;
	private int attemptCount;
	private int credits;
	private int displayOrder;
	private int sequenceNumber;
	private double maxScore;
	private double minScore;
	private double progress;
	private double trainingHours;
	private float threshold;
	private float weight;
	private boolean archived;
	private boolean closed;
	private boolean passed;
	private boolean visible;
	private boolean withdrawn;
	private boolean locked;
	/**
	 * status and completionStatus are independent fields; each setter changes only its own.
	 */
	private CourseStatus status;
	private CourseStatus completionStatus;
	private ESignature2 eSignature;
	/**
	 * Also the source of getScope, so a setClosureStatus call changes the scope the record
	 * reports.
	 */
	private EntryFilter closureStatus;
	private AssignmentType source;
	private String organization;

	public AssignmentType getSource() {
		return source;
	}

	public void setSource(final AssignmentType source) {
		this.source = source;
	}

	public String getOrganization() {
		return organization;
	}

	public EntryFilter getClosureStatus() {
		return closureStatus;
	}

	public void setClosureStatus(final EntryFilter closureStatus) {
		this.closureStatus = closureStatus;
	}

	/** When the grade was recorded: the completion date, else when the record was created. */
	public Timestamp getTimestamp() {
		// With a completion date set, that date is returned even when createdTime is later; with
		// both null the result is null.
		return completionDate != null ? completionDate : createdTime;
	}

	public static String[] getStringTable() {
		return stringTable;
	}

	public static void setStringTable(final String[] table) {
		stringTable = table;
	}

	/**
	 * A transcript is shown when it is visible and not withdrawn.
	 */
	public static boolean canView(final ContextManager context, final Transcript transcript) {
		// A null transcript yields false rather than an exception, and a record that is both
		// visible and withdrawn yields false, because withdrawal overrides visibility.
		return transcript != null && transcript.isVisible() && !transcript.isWithdrawn();
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public String getUserId() {
		return userId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(final String courseId) {
		this.courseId = courseId;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public String getCourseCodeName() {
		return courseCodeName;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCourseKey() {
		return courseKey;
	}

	public String getCourseItemId() {
		return courseItemId;
	}

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(final String programCode) {
		this.programCode = programCode;
	}

	public String getProgramId() {
		return programId;
	}

	public String getOfferingCode() {
		return offeringCode;
	}

	public void setOfferingCode(final String offeringCode) {
		this.offeringCode = offeringCode;
	}

	public String getOfferingKey() {
		return offeringKey;
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getAttemptId() {
		return attemptId;
	}

	public String getCode() {
		return code;
	}

	public String getCategory() {
		return category;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(final String certificateNo) {
		this.certificateNo = certificateNo;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(final String comments) {
		this.comments = comments;
	}

	public String getContentId() {
		return contentId;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public String getEnrollKey() {
		return enrollKey;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public String getEventCode() {
		return eventCode;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemKey() {
		return itemKey;
	}

	public String getLanguageBundleId() {
		return languageBundleId;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getLinkedKey() {
		return linkedKey;
	}

	public String getLinkedType() {
		return linkedType;
	}

	public String getLocator() {
		return locator;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public String getMainKey() {
		return mainKey;
	}

	public String getMasterCode() {
		return masterCode;
	}

	/** In a tree of transcript records a record hangs under its master record. */
	@Override
	public String getParentCode() {
		// Reads the same field as getMasterCode, so setMasterCode is what moves a record under
		// another record in the tree.
		return masterCode;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getNotes() {
		return notes;
	}

	public String getOriginKey() {
		return originKey;
	}

	public String getOwnerDisplayName() {
		return ownerDisplayName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(final String ownerName) {
		this.ownerName = ownerName;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(final String reference) {
		this.reference = reference;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getSharedKey() {
		return sharedKey;
	}

	public String getSourceTranscriptId() {
		return sourceTranscriptId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(final String subject) {
		this.subject = subject;
	}

	public String getTitle() {
		return title;
	}

	public String getVersionId() {
		return versionId;
	}

	public String getAlias() {
		return alias;
	}

	public String getGradeLabel() {
		return gradeLabel;
	}

	public String getGradingMethod() {
		return gradingMethod;
	}

	public void setGradingMethod(final String gradingMethod) {
		this.gradingMethod = gradingMethod;
	}

	public String getProgressId() {
		return progressId;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public Double getScore() {
		return score;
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

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(final Timestamp expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Timestamp getSignatureDate() {
		return signatureDate;
	}

	public void setSignatureDate(final Timestamp signatureDate) {
		this.signatureDate = signatureDate;
	}

	public Timestamp getSignatureTime() {
		return signatureTime;
	}

	public Timestamp getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(final Timestamp validUntil) {
		this.validUntil = validUntil;
	}

	public Timestamp getLastAccess() {
		return lastAccess;
	}

	public Timestamp getCreatedTime() {
		return createdTime;
	}

	public Timestamp getProcessedTime() {
		return processedTime;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(final int attempts) {
		this.attempts = attempts;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(final int credits) {
		this.credits = credits;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(final int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public double getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(final double maxScore) {
		this.maxScore = maxScore;
	}

	public double getMinScore() {
		return minScore;
	}

	public void setMinScore(final double minScore) {
		this.minScore = minScore;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(final double progress) {
		this.progress = progress;
	}

	public double getTrainingHours() {
		return trainingHours;
	}

	public void setTrainingHours(final double trainingHours) {
		this.trainingHours = trainingHours;
	}

	public float getThreshold() {
		return threshold;
	}

	public void setThreshold(final float threshold) {
		this.threshold = threshold;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(final float weight) {
		this.weight = weight;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(final boolean archived) {
		this.archived = archived;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isPassed() {
		return passed;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public boolean isWithdrawn() {
		return withdrawn;
	}

	public void setWithdrawn(final boolean withdrawn) {
		this.withdrawn = withdrawn;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(final boolean locked) {
		this.locked = locked;
	}

	public CourseStatus getStatus() {
		return status;
	}

	/**
	 * Leaves completionStatus and statusCode untouched.
	 */
	public void setStatus(final CourseStatus status) {
		this.status = status;
	}

	public CourseStatus getCompletionStatus() {
		return completionStatus;
	}

	public void setCompletionStatus(final CourseStatus completionStatus) {
		this.completionStatus = completionStatus;
	}

	public void setESignature(final ESignature2 eSignature) {
		this.eSignature = eSignature;
	}

	/**
	 * This and the short-named readers below return the same fields as their get counterparts and
	 * hold no state of their own, so a setter's change shows through both forms.
	 */
	public CourseStatus completionStatus() {
		return completionStatus;
	}

	public String progressId() {
		return progressId;
	}

	public String locator() {
		return locator;
	}

	public String programCode() {
		return programCode;
	}

	/**
	 * Reads the sharedKey field, the same value that getSharedKey returns.
	 */
	public String sharedId() {
		return sharedKey;
	}

	public String ownerName() {
		return ownerName;
	}

	public String courseId() {
		return courseId;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setScore(final Double score) {
		this.score = score;
	}

	public void setGradeLabel(final String gradeLabel) {
		this.gradeLabel = gradeLabel;
	}

	public void setModuleId(final String moduleId) {
		this.moduleId = moduleId;
	}

	public void setCategory(final String category) {
		this.category = category;
	}

	public void setNotes(final String notes) {
		this.notes = notes;
	}

	public void setMasterCode(final String masterCode) {
		this.masterCode = masterCode;
	}

	public void setOrganization(final String organization) {
		this.organization = organization;
	}

	public void setVersionId(final String versionId) {
		this.versionId = versionId;
	}

	public void setLanguageBundleId(final String languageBundleId) {
		this.languageBundleId = languageBundleId;
	}

	public void setRegistrationId(final String registrationId) {
		this.registrationId = registrationId;
	}

	/**
	 * Also changes getTimestamp, which prefers this date over createdTime once it is non-null.
	 */
	public void setCompletionDate(final Timestamp completionDate) {
		this.completionDate = completionDate;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public void setOwnerDisplayName(final String ownerDisplayName) {
		this.ownerDisplayName = ownerDisplayName;
	}

	public void setTranscriptId(final String transcriptId) {
		this.transcriptId = transcriptId;
	}

	public void setLearningId(final String learningId) {
		this.learningId = learningId;
	}

	/** The key of the entry's AICC item record (its tracking data). */
	private String grade;
	/** Which attempt's score the entry keeps. */
	private com.lorlator.appl.course.ScoringMethod level;
	/** How an attempt of the entry is completed. */
	private com.lorlator.appl.course.SubmissionMode delivery;

	public String getGrade() {
		return grade;
	}

	public void setGrade(final String grade) {
		this.grade = grade;
	}

	/**
	 * Null until one of the two setLevel overloads is called.
	 */
	public com.lorlator.appl.course.ScoringMethod getLevel() {
		return level;
	}

	public void setLevel(final com.lorlator.appl.course.ScoringMethod level) {
		this.level = level;
	}

	/** Sets the level from its stored code; a null code leaves no level. */
	public void setLevel(final String code) {
		// The two setLevel overloads take a ScoringMethod and a String, so a bare null argument is
		// ambiguous at compile time; a caller passing null must cast it to choose one.
		this.level = code == null ? null : com.lorlator.appl.course.ScoringMethod.fromCode(code);
	}

	public com.lorlator.appl.course.SubmissionMode getDelivery() {
		return delivery;
	}

	public void setDelivery(final com.lorlator.appl.course.SubmissionMode delivery) {
		this.delivery = delivery;
	}

	private com.lorlator.appl.allocation.Module kind;
	private String description;
	private String duration;
	/**
	 * Starts at 0 until set, since an int cannot hold an absent value.
	 */
	private int dueDays;
	/**
	 * required and mandatory are separate flags with separate setters; setting one does not change
	 * the other.
	 */
	private boolean required;
	private boolean mandatory;

	/** The learning type of the entry's item (a course, a container of courses ...). */
	public com.lorlator.appl.allocation.Module getKind() {
		return kind;
	}

	public void setKind(final com.lorlator.appl.allocation.Module kind) {
		this.kind = kind;
	}

	/** The entry's scope in a course tree, from its closure status. */
	public com.lorlator.appl.course.ItemScope getScope() {
		// Computed on each call from the current closureStatus rather than stored, so it always
		// reflects the latest setClosureStatus.
		return com.lorlator.appl.course.ItemScope.of(closureStatus);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(final String duration) {
		this.duration = duration;
	}

	/** The days the learner has to complete the entry once enrolled. */
	public int getDueDays() {
		return dueDays;
	}

	public void setDueDays(final int dueDays) {
		this.dueDays = dueDays;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(final boolean mandatory) {
		this.mandatory = mandatory;
	}
}
