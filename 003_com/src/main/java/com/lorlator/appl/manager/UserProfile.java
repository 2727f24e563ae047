/*
 * Mutable bean describing one user in a manager view: identity and contact fields, organization
 * data, course status and enrollment, progress, score and timestamps, request history, labels and
 * free attributes. Almost every member is a plain getter or setter; the ones with logic are
 * setTimeZone, getHistoryItem and formatDisplayName. Three static Guava Functions extract the last
 * name, pid and course status, so collections of profiles can be mapped with Guava.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.access.AccessDto;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.search.RequestEntry;
import com.lorlator.common.entry.model.EntryData;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class UserProfile {

	/**
	 * Shared instances with no state; each one only calls the matching getter.
	 */
	public static final Function<UserProfile, String> LAST_NAME = new LastNameFunction();

	public static final Function<UserProfile, String> PID = new PidFunction();

	public static final Function<UserProfile, CourseStatus> COURSE = new CourseFunction();

	
	private String pid;

	private String lastName;

	private String middleName;

	private String firstName;

	private String email;

	private String username;

	private String displayName;

	/**
	 * Read by the COURSE function.
	 */
	private CourseStatus course;

	private CourseInfo enrollment;

	private Timestamp startDate;

	private Timestamp endDate;

	private String status;
	
	private int attempts;

	private String department;

	private String location;

	private String jobTitle;

	private String organization;

	private float score;

	private TimeZone timeZone;

	private String locale;

	/**
	 * Boxed, so unlike sequence it can be null.
	 */
	private Integer rank;

	private int sequence;

	private boolean active;

	private String comments;

	private boolean completed;

	private String groupName;

	private String roleName;

	private boolean enrolled;

	private String sessionLabel;

	private boolean passed;
	
	/**
	 * Returned by getProgress and kept separate from the enrollment CourseInfo field.
	 */
	private com.lorlator.appl.manager.progress.Enrollment progress;

	private String reference;

	private String note;

	private List<RequestEntry> history;

	private Map<Integer, String> labels;
	
	/**
	 * Backs getLabelCode and setLabelCode; no accessor uses the plain name code.
	 */
	private String code;
	
	private String title;

	private Timestamp createdAt;

	private Timestamp updatedAt;

	private String tag;
	
	private AccessDto catalogItem;

	private Map<String, EntryData> entries;
	
	/**
	 * Stored by reference; getAttributes returns the same map.
	 */
	private Map<String, String> attributes;


	/**
	 * The attribute accessors are final, so subclasses cannot override them.
	 */
	public final Map<String, String> getAttributes() {
		return attributes;
	}


	public final void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}


	
	public String getPid() {
		return this.pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	
	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	
	public String getMiddleName() {
		return this.middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	
	public String getFirstName() {
		return this.firstName;
	}

	
	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	
	public String getEmail() {
		return this.email;
	}

	
	public void setEmail(final String email) {
		this.email = email;
	}

	
	public String getUsername() {
		return this.username;
	}

	
	public void setUsername(final String username) {
		this.username = username;
	}

	
	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	
	public CourseStatus getCourse() {
		return this.course;
	}

	
	public void setCourse(CourseStatus course) {
		this.course = course;
	}

	
	public Timestamp getStartDate() {
		return this.startDate;
	}

	
	public void setStartDate(final Timestamp startDate) {
		this.startDate = startDate;
	}

	
	public Timestamp getEndDate() {
		return this.endDate;
	}

	
	public void setEndDate(final Timestamp endDate) {
		this.endDate = endDate;
	}

	
	public String getStatus() {
		return this.status;
	}

	
	public void setStatus(final String status) {
		this.status = status;
	}

	
	public int getAttempts() {
		return this.attempts;
	}

	
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	
	public String getDepartment() {
		return this.department;
	}

	
	public void setDepartment(String department) {
		this.department = department;
	}

	
	public String getLocation() {
		return this.location;
	}

	
	public void setLocation(String location) {
		this.location = location;
	}

	
	public String getJobTitle() {
		return this.jobTitle;
	}

	
	public void setJobTitle(final String jobTitle) {
		this.jobTitle = jobTitle;
	}

	
	public String getOrganization() {
		return this.organization;
	}

	
	public void setOrganization(final String organization) {
		this.organization = organization;
	}

	
	public float getScore() {
		return this.score;
	}

	
	public void setScore(float score) {
		this.score = score;
	}

	
	public TimeZone getTimeZone() {
		return this.timeZone;
	}

	
	/**
	 * Takes a zone id string rather than a TimeZone. A null id leaves the current zone in place,
	 * and TimeZone.getTimeZone falls back to GMT for an id it does not recognize.
	 */
	public void setTimeZone(final String timeId) {
		if (timeId != null) {
			this.timeZone = TimeZone.getTimeZone(timeId);
		}
	}

	
	public String getLocale() {
		return this.locale;
	}

	
	public void setLocale(String locale) {
		this.locale = locale;
	}

	
	public Integer getRank() {
		return this.rank;
	}

	
	public void setRank(Integer rank) {
		this.rank = rank;
	}

	
	public int getSequence() {
		return this.sequence;
	}

	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	
	public boolean isActive() {
		return this.active;
	}

	
	public void setActive(boolean active) {
		this.active = active;
	}

	
	public void setComments(final String comments) {
		this.comments = comments;
	}

	
	public String getComments() {
		return this.comments;
	}

	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	
	public boolean isCompleted() {
		return this.completed;
	}

	
	public String getGroupName() {
		return this.groupName;
	}

	
	public void setGroupName(final String groupName) {
		this.groupName = groupName;
	}

	
	public String getRoleName() {
		return this.roleName;
	}

	
	public void setRoleName(final String role) {
		this.roleName = role;
	}

	public void setEnrolled(boolean enrolled) {
		this.enrolled = enrolled;
	}

	
	public boolean isEnrolled() {
		return this.enrolled;
	}

	
	public String getSessionLabel() {
		return this.sessionLabel;
	}

	
	public void setSessionLabel(final String sessionLabel) {
		this.sessionLabel = sessionLabel;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	
	public boolean isPassed() {
		return this.passed;
	}

	
	public CourseInfo getEnrollment() {
		return this.enrollment;
	}

	
	public void setEnrollment(final CourseInfo enroll) {
		this.enrollment = enroll;
	}

	
	/**
	 * Builds a UserName from the username, first name and email only, then calls formatNameAndPid
	 * on the given format.
	 */
	public String formatDisplayName(final NameFormat format) {
		final UserName name = new UserName(getUsername(), getFirstName(), getEmail());
		return format.formatNameAndPid(name);
	}

	
	public com.lorlator.appl.manager.progress.Enrollment getProgress() {
		return this.progress;
	}

	
	public void setProgress( com.lorlator.appl.manager.progress.Enrollment progress) {
		this.progress = progress;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}


	public String getNote() {
		return note;
	}


	public void setNote(String note) {
		this.note = note;
	}

	
	/**
	 * Returns the code field under the label name.
	 */
	public String getLabelCode() {
	return code;
	}


	public void setLabelCode(String code) {
	this.code = code;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public Timestamp getCreatedAt() {
		return createdAt;
	}


	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}


	public Timestamp getUpdatedAt() {
		return updatedAt;
	}


	public void setUpdatedAt(Timestamp updatedAt) {
		this.updatedAt = updatedAt;
	}

	
	public String getTag() {
		return this.tag;

	}

	
	public void setTag(final String tag) {
		this.tag = tag;
	}


	/**
	 * Stored as given; getHistoryItem reads from this same list.
	 */
	public void setHistory(List<RequestEntry> history) {
		this.history = history;
	}
	
	
	/**
	 * The index is 1-based: with three entries, index 3 reads get(2). Index 0, a negative index,
	 * one past the size, or a null history all return null.
	 */
	public RequestEntry getHistoryItem(final int index) {
		if ((this.history != null) && (index > 0) && (index <= this.history.size())) {
			return this.history.get(index - 1);
		}
		return null;
	}


	public Map<Integer, String> getLabels() {
		return this.labels;
	}


	public void setLabels(Map<Integer, String> labels) {
		this.labels = labels;
	}


	public AccessDto getCatalogItem() {
		return catalogItem;
	}


	public void setCatalogItem(AccessDto catalogItem) {
		this.catalogItem = catalogItem;
	}


	public Map<String, EntryData> getEntries() {
		return entries;
	}


	public void setEntries(Map<String, EntryData> entries) {
		this.entries = entries;
	}

}
