package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.transcript.Transcript;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A course in a user's course list: the course and offering it stands for, its place in the tree,
 * and the transcript it was built from.
 */
public class Course2 {

	public String id;
	public String courseId;
	public String code;
	public String title;
	public String name;
	public String sortName;
	public String description;
	public String activityId;
	public String classId;
	public String enrollGroup;
	public String enrollmentId;
	public String instanceId;
	public String itemId;
	public String learningId;
	public String moduleCode;
	public String recordKey;
	public String sessionId;
	public String version;
	public boolean restricted;
	public Timestamp startDate;
	public Transcript transcript;
	public Transcript previousTranscript;
	private String key;
	private String mainKey;
	private String linkedKey;
	private String sharedKey;
	private String originKey;
	private String masterId;
	private String baseCourseId;
	private String lookupKey;
	private String envelopeKey;
	private String languageBundleId;
	private String resourceId;
	private String launchPath;
	private String contentPath;
	private String contentId;
	private String localeTag;
	private String detail;
	private String remarks;
	private String comments;
	private String registrationId;
	private String businessKey;
	private String localizedTitle;
	private CourseStatus status;
	private Timestamp completionDate;
	private Timestamp firstCompletionDate;
	private Timestamp endDate;
	private Timestamp expiryDate;
	private Timestamp lastAccess;
	private Timestamp dueDate;
	private Timestamp loadedTime;
	private Integer attemptCount;
	private Double score;
	private int rank;
	private float weight;
	private boolean active;
	private boolean derived;
	private boolean hidden;
	private boolean linked;
	private boolean offered;
	private boolean opened;
	private boolean optional;
	private boolean primary;
	private boolean scored;
	private boolean marked;
	private boolean nonVisible;
	private boolean related;
	private boolean sharedOwner;
	private Map<String, String> attributes;

	/** The key of a course. */
	public static final Function<Course2, String> GET_KEY = new Function<Course2, String>() {
		@Override
		public String apply(final Course2 course) {
			return course.getKey();
		}
	};

	private Course2 parent;
	private List<Course2> children = new ArrayList<Course2>();
	private NodeStatus state;

	/** The status of the course as a node of its tree: set by the rules (AUTO) or enabled. */
	public static NodeStatus stateOf(final Course2 course) {
		return course.state;
	}

	public static void setState(final Course2 course, final NodeStatus state) {
		course.state = state;
	}

	public static Course2 parentOf(final Course2 course) {
		return course.parent;
	}

	public static void setParent(final Course2 child, final Course2 parent) {
		child.parent = parent;
	}

	public static ImmutableList<Course2> childrenOf(final Course2 course) {
		return ImmutableList.copyOf(course.children);
	}

	public static void setChildren(final Course2 parent, final List<Course2> children) {
		parent.children = new ArrayList<Course2>(children);
		for (Course2 child : children) {
			child.parent = parent;
		}
	}

	/**
	 * Links each course to the courses whose main key is its key: they become its children.
	 */
	public static void registerAll(final Collection<Course2> courses) {
		final Map<String, Course2> byKey = new HashMap<String, Course2>();
		for (Course2 course : courses) {
			if (course.key != null) {
				byKey.put(course.key, course);
			}
		}
		for (Course2 course : courses) {
			final Course2 parent = course.mainKey == null ? null : byKey.get(course.mainKey);
			if (parent != null && parent != course) {
				course.parent = parent;
				parent.children.add(course);
			}
		}
	}

	/**
	 * Sets the value read for the course from the database: its course id.
	 */
	public static void setFetchedValue(final Course2 course, final String value) {
		course.courseId = value;
	}

	public boolean hasMainKey() {
		return mainKey != null && !mainKey.isEmpty();
	}

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(final String courseId) {
		this.courseId = courseId;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setActivityId(final String activityId) {
		this.activityId = activityId;
	}

	public String getClassId() {
		return classId;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setStartDate(final Timestamp startDate) {
		this.startDate = startDate;
	}

	public Transcript getTranscript() {
		return transcript;
	}

	public void setTranscript(final Transcript transcript) {
		this.transcript = transcript;
	}

	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getMainKey() {
		return mainKey;
	}

	public String getLinkedKey() {
		return linkedKey;
	}

	public String getSharedKey() {
		return sharedKey;
	}

	public void setSharedKey(final String sharedKey) {
		this.sharedKey = sharedKey;
	}

	public void setOriginKey(final String originKey) {
		this.originKey = originKey;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(final String masterId) {
		this.masterId = masterId;
	}

	public String getBaseCourseId() {
		return baseCourseId;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public String getEnvelopeKey() {
		return envelopeKey;
	}

	public String getLanguageBundleId() {
		return languageBundleId;
	}

	public void setLanguageBundleId(final String languageBundleId) {
		this.languageBundleId = languageBundleId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getLaunchPath() {
		return launchPath;
	}

	public void setLaunchPath(final String launchPath) {
		this.launchPath = launchPath;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentId(final String contentId) {
		this.contentId = contentId;
	}

	public String getLocaleTag() {
		return localeTag;
	}

	public String getDetail() {
		return detail;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setComments(final String comments) {
		this.comments = comments;
	}

	public void setRegistrationId(final String registrationId) {
		this.registrationId = registrationId;
	}

	public void setBusinessKey(final String businessKey) {
		this.businessKey = businessKey;
	}

	public void setLocalizedTitle(final String localizedTitle) {
		this.localizedTitle = localizedTitle;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(final CourseStatus status) {
		this.status = status;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(final Timestamp completionDate) {
		this.completionDate = completionDate;
	}

	public void setFirstCompletionDate(final Timestamp firstCompletionDate) {
		this.firstCompletionDate = firstCompletionDate;
	}

	public void setEndDate(final Timestamp endDate) {
		this.endDate = endDate;
	}

	public void setExpiryDate(final Timestamp expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setLastAccess(final Timestamp lastAccess) {
		this.lastAccess = lastAccess;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setLoadedTime(final Timestamp loadedTime) {
		this.loadedTime = loadedTime;
	}

	public void setAttemptCount(final Integer attemptCount) {
		this.attemptCount = attemptCount;
	}

	public void setScore(final Double score) {
		this.score = score;
	}

	public void setRank(final int rank) {
		this.rank = rank;
	}

	public float getWeight() {
		return weight;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isDerived() {
		return derived;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isLinked() {
		return linked;
	}

	public boolean isOffered() {
		return offered;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isOptional() {
		return optional;
	}

	public boolean isPrimary() {
		return primary;
	}

	public boolean isScored() {
		return scored;
	}

	public void setMarked(final boolean marked) {
		this.marked = marked;
	}

	public void setNonVisible(final boolean nonVisible) {
		this.nonVisible = nonVisible;
	}

	public void setRelated(final boolean related) {
		this.related = related;
	}

	public void setSharedOwner(final boolean sharedOwner) {
		this.sharedOwner = sharedOwner;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public CourseStatus getCourseStatus() {
		return status;
	}

	public Timestamp getCompletionTime() {
		return completionDate;
	}

	public Timestamp getStartTime() {
		return startDate;
	}
}
