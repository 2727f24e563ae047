package com.lorlator.appl.manager;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.manager.item.LearningItemType;
import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.appl.user.search.UserAssignment;
import com.lorlator.metadata.attribute.model.AttributeValue;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Transient model that represents a user's training record and is it's latest enrollment
 * record.
 */
public class EnrollmentRecord {

	/**
	 * Shared stateless functions used to map records to name, id and status.
	 */
	public static final Function<EnrollmentRecord, String>
		NAME_FUNCTION = new TranscriptEntry();
	public static final Function<EnrollmentRecord, String>
		ID_FUNCTION = new IdFunction();
	public static final Function<EnrollmentRecord, CourseStatus>
		STATUS_FUNCTION = new EnrollmentStatusFunction();

	// User specific information
	private String firstName;
	private String lastName;
	private String middleName;
	private String nickName;
	private String emailAddress;
	private String userId;
	private String departmentName;

	//Transcript specific information
	private CourseStatus enrollmentStatus;
	private CourseDetails courseDetails;
	private Timestamp startDate;
	private Timestamp endDate;
	private String timeZoneCode;
	private int progressPercent;
	private String lastAccessed;
	private String completionNote;
	private String supervisorName;
	private String locationName;
	private float score;
	private TimeZone timeZone;
	private String jobTitle;
	private Integer rank;
	private int attemptCount;
	private boolean active;
	private String employeeNumber;
	private boolean enrolled;
	private String approvalNote;
	private String reviewerName;
	private boolean waived;
	private String certificateId;
	private boolean exempt;
	private LearningItemType recordType;
	private String groupName;
	private String subgroupName;
	/**
	 * Held as given, not copied; getAssignment reads it by 1-based index.
	 */
	private java.util.List<UserAssignment> assignments;
	private Map<Integer, String> assignedLevels;
	// User start/end notes
	private String startNote;
	private String endNote;
	private Timestamp createdDate;
	private Timestamp modifiedDate;
	private String source;
	private AttributeOptions attributeOptions;
	private Map<String, AttributeValue> attributes;
	
	private Map<String, String> customFields;
	

	/**
	 * Get the custom fields.
	 */

	public final Map<String, String> getCustomFields() {
		// Returns the map as stored, not a copy, so changes by the caller show through.
		return customFields;
	}

	/**
	 * Set the custom fields.
	 */

	public final void setCustomFields(Map<String, String> customFields) {
		this.customFields = customFields;
	}

	/**
	 * @return Returns the firstName.
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 *            The firstName to set.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return Returns the lastName.
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName
	 *            The lastName to set.
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return Returns the middleName.
	 */
	public String getMiddleName() {
		return middleName;
	}

	/**
	 * @param middleName
	 *            The middleName to set.
	 */
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	/**
	 * @return Returns the nickName.
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName
	 *            The nickName to set.
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return Returns the emailAddress.
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @param emailAddress
	 *            The emailAddress to set.
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            The userId to set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return Returns the departmentName.
	 */
	public String getDepartmentName() {
		return departmentName;
	}

	/**
	 * @param departmentName
	 *            The departmentName to set.
	 */
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * @return Returns the status.
	 */
	public CourseStatus getEnrollmentStatus() {
		return enrollmentStatus;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public void setEnrollmentStatus(CourseStatus status) {
		this.enrollmentStatus = status;
	}

	/**
	 * @return Returns the startDate.
	 */
	public Timestamp getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate
	 *            The startDate to set.
	 */
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return Returns the endDate.
	 */
	public Timestamp getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate
	 *            The endDate to set.
	 */
	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return Returns the timeZoneCode.
	 */
	public String getTimeZoneCode() {
		return timeZoneCode;
	}

	/**
	 * @param timeZoneCode
	 *            The timeZoneCode to set.
	 */
	public void setTimeZoneCode(String timeZoneCode) {
		this.timeZoneCode = timeZoneCode;
	}

	/**
	 * @return Returns the progressPercent.
	 */
	public int getProgressPercent() {
		return progressPercent;
	}

	/**
	 * @param progressPercent
	 *            The progressPercent to set.
	 */
	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

	/**
	 * @return String The time when this record was last accessed
	 */
	public String getLastAccessed() {
		return lastAccessed;
	}

	/**
	 * @param lastAccessed
	 *        The time when this record was last accessed
	 */
	public void setLastAccessed(String lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	/**
	 * @return the completionNote
	 */
	public String getCompletionNote() {
		return completionNote;
	}

	/**
	 * @param completionNote
	 *        the completionNote to set
	 */
	public void setCompletionNote(String completionNote) {
		this.completionNote = completionNote;
	}

	/**
	 * @return Returns the supervisorName.
	 */
	public String getSupervisorName() {
		return supervisorName;
	}

	/**
	 * @param supName
	 *            The supervisorName to set.
	 */
	public void setSupervisorName(String supName) {
		this.supervisorName = supName;
	}

	/**
	 * @return Returns the locationName.
	 */
	public String getLocationName() {
		return locationName;
	}

	/**
	 * @param locationName
	 *            The locationName to set.
	 */
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * @return float The training score of this record
	 */
	public float getScore() {
		return score;
	}

	/**
	 * @param score
	 *            The training score of this record
	 */
	public void setScore(float score) {
		this.score = score;
	}

	/**
	 * @return timezone.
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * @param timeZoneId The timezoneId to set.
	 */
	public void setTimeZone(String timeZoneId) {
		// A null id leaves the current time zone unchanged. TimeZone.getTimeZone returns GMT for
		// an id it does not recognise.
		if (timeZoneId != null) {
			this.timeZone = TimeZone.getTimeZone(timeZoneId);
		}
	}

	/**
	 * @return Returns the jobTitle.
	 */
	public String getJobTitle() {
		return jobTitle;
	}

	/**
	 * @param jobTitle
	 *            The jobTitle to set.
	 */
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	/**
	 * @return Returns the rank.
	 */
	public Integer getRank() {
		return rank;
	}

	/**
	 * @param rank
	 *            The rank to set.
	 */
	public void setRank(Integer rank) {
		this.rank = rank;
	}

	/**
	 * @return int The number of times the user has attempted the training
	 */
	public int getAttemptCount() {
		return attemptCount;
	}

	/**
	 * @param attemptCount The number of times the user has attempted the
	 * training
	 */
	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	/**
	 * @return boolean whether the user is active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active whether the user is active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Set the employee number of the user.
	 *
	 */
	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	/**
	 * @return The employee number of the user
	 */
	public String getEmployeeNumber() {
		return employeeNumber;
	}

	/**
	 * @param enrolled
	 *        the enrolled to set
	 */
	public void setEnrolled(boolean enrolled) {
		this.enrolled = enrolled;
	}

	/**
	 * @return Returns the enrolled.
	 */
	public boolean isEnrolled() {
		return enrolled;
	}

	/**
	 * @return approvalNote
	 */
	public String getApprovalNote() {
		return approvalNote;
	}

	/**
	 * @param approvalNote the approvalNote to set
	 */
	public void setApprovalNote(String approvalNote) {
		this.approvalNote = approvalNote;
	}

	/**
	 * @return Returns the reviewerName.
	 */
	public String getReviewerName() {
		return reviewerName;
	}

	/**
	 * @param reviewerName
	 *            The reviewerName to set.
	 */
	public void setReviewerName(String reviewerName) {
		this.reviewerName = reviewerName;
	}

	/**
	 * @param waived the waived to set
	 */
	public void setWaived(boolean waived) {
		this.waived = waived;
	}

	/**
	 * @return the waived
	 */
	public boolean isWaived() {
		return waived;
	}

	/**
	 * @return the certificateId
	 */
	public String getCertificateId() {
		return certificateId;
	}

	/**
	 * @param certificateId the certificateId to set
	 */
	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}

	/**
	 * @param exempt the exempt to set
	 */
	public void setExempt(boolean exempt) {
		this.exempt = exempt;
	}

	/**
	 * @return the exempt
	 */
	public boolean isExempt() {
		return exempt;
	}

	/**
	 * @param cd the courseDetails to set
	 */
	public void setCourseDetails(CourseDetails cd) {
		courseDetails = cd;
	}

	/**
	 * @return the courseDetails
	 */
	public CourseDetails getCourseDetails() {
		return courseDetails;
	}

	/**
	 * Only user id, nickname and email feed the formatted name; the first, middle and last names
	 * are not used.
	 */
	public String formatName(NameFormat nameFormat) {
		UserName name = new UserName(getUserId(), getNickName(), getEmailAddress());
		return nameFormat.formatNameAndPid(name);
	}

	public LearningItemType getRecordType() {
		return recordType;
	}

	public void setRecordType(LearningItemType recordType) {
		this.recordType = recordType;
	}

	/**
	 * @return the group name from the training group assigned to the user
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName set training group name
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the subgroup name from the training subgroup assigned to the user
	 */
	public String getSubgroupName() {
		return subgroupName;
	}

	/**
	 * @param subgroupName set subgroup name
	 */
	public void setSubgroupName(String subgroupName) {
		this.subgroupName = subgroupName;
	}

	/**
	 * @param text the start note text
	 */
	public void setStartNote(String text) {
	    this.startNote = text;
	}

    public String getStartNote() {
        return startNote;
    }

	/**
	 * @param text the end note text
	 */
	public void setEndNote(String text) {
	    this.endNote = text;
	}

    public String getEndNote() {
        return endNote;
    }

    public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public Timestamp getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setAssignments(java.util.List<UserAssignment> assignments) {
		this.assignments = assignments;
	}

	/**
	 * Return the assignment with an array index (starting at 1)
	 */
	public UserAssignment getAssignment(int index) {
		// Index is 1-based: index 1 gives the first entry; 0, negatives, too large an index or no
		// list give null.
		if (assignments != null && index > 0 && index <= assignments.size()) {
			return assignments.get(index -1);
		} else {
			return null;
		}
	}

	/**
	 * Returned as stored, not a copy.
	 */
	public Map<Integer, String> getAssignedLevels() {
		return assignedLevels;
	}

	public void setAssignedLevels(Map<Integer, String> assignedLevels) {
		this.assignedLevels = assignedLevels;
	}

	public AttributeOptions getAttributeOptions() {
		return attributeOptions;
	}

	public void setAttributeOptions(AttributeOptions attributeOptions) {
		this.attributeOptions = attributeOptions;
	}

	public Map<String, AttributeValue> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, AttributeValue> attributes) {
		this.attributes = attributes;
	}
}
