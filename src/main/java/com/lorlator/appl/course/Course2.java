package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.CourseRecord;
import com.lorlator.appl.CourseScope;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.dao.binding.LearningObject;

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
	private boolean businessKey;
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
		// A copy: changing the returned list does not change the tree; use setChildren or
		// registerAll for that.
		return ImmutableList.copyOf(course.children);
	}

	public static void setChildren(final Course2 parent, final List<Course2> children) {
		// The list is copied, so later changes to the caller's list do not reach the tree. Only
		// the new children are touched: courses that were children before keep their parent link.
		parent.children = new ArrayList<Course2>(children);
		for (Course2 child : children) {
			// Each child's parent is set here, which keeps parent and children in step. A child is
			// not removed from the children of a parent it had before.
			child.parent = parent;
		}
	}

	/**
	 * Links each course to the courses whose main key is its key: they become its children.
	 */
	public static void registerAll(final Collection<Course2> courses) {
		// Two passes, so a parent may come after its children in the collection. Courses without a
		// key cannot be parents. Where two courses share a key, the later one in iteration order
		// is the parent.
		final Map<String, Course2> byKey = new HashMap<String, Course2>();
		for (Course2 course : courses) {
			if (course.key != null) {
				byKey.put(course.key, course);
			}
		}
		for (Course2 course : courses) {
			// A course with no main key, or one that no course has as its key, stays a root.
			final Course2 parent = course.mainKey == null ? null : byKey.get(course.mainKey);
			// A course whose main key is its own key would become its own child and parent, so it
			// is skipped. Children are appended to those already present, not replaced.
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
		// Overwrites the course id even when the value is null.
		course.courseId = value;
	}

	public boolean hasMainKey() {
		// An empty main key counts as none here, while getParentKey still returns it as present.
		return mainKey != null && !mainKey.isEmpty();
	}

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	/** The source of the course's learning-space settings. */
	public com.lorlator.appl.settings.CourseSettingsSource getSettingsSource(final com.lorlator.core.ContextManager context,
			final java.sql.Connection connection) {
		// A new source on each call, built from the course id alone.
		return new com.lorlator.appl.settings.CourseSettingsSource(connection, courseId);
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

	/** Whether the entry's transcript record (or the one it shares) is among the keys accessible to the learner. */
	public void setBusinessKey(final boolean businessKey) {
		this.businessKey = businessKey;
	}

	public boolean isBusinessKey() {
		return businessKey;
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

	public int getRank() {
		return rank;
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

	/** The end of the learner's attempt: its completion time. */
	public Timestamp getEndTime() {
		// The completion date, not the end date field; getSchedule gives the end date.
		return completionDate;
	}

	/** The date the learner's attempt is due. */
	public Timestamp getDueTime() {
		return dueDate;
	}

	public String getDisplayName() {
		return name;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getCourseItemId() {
		return itemId;
	}

	/** The rule the course's dates follow: its module. */
	public Module getRule() {
		// Same value as getModule and getDeliveryType.
		return module;
	}

	/** The learner's attempt on the course: its title, course and learning id. */
	public com.lorlator.util.ChoiceItem getAttempt() {
		// A new item on each call, holding the values the fields have at that moment.
		return new com.lorlator.util.ChoiceItem(title, courseId, learningId);
	}

	/** The category of the course and whether it is required, as loaded with it. */
	private String category;
	private boolean required;

	public String getCategory() {
		return category;
	}

	/** The content type of the course, as loaded with it. */
	private String contentType;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(final String contentType) {
		this.contentType = contentType;
	}

	public void setCategory(final String category) {
		this.category = category;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

	private Module module;
	private String grade;
	private LearningObject languageBundle;
	private AssignmentType source;
	private Boolean prerequisite;
	/** The prerequisites of the course, as loaded with it; null where none were loaded. */
	private java.util.List<Prerequisite> prerequisites;

	public java.util.List<Prerequisite> getPrerequisites() {
		return prerequisites;
	}

	public void setPrerequisites(final java.util.List<Prerequisite> prerequisites) {
		this.prerequisites = prerequisites;
	}
	private String catalogId;
	private CourseScope scope;
	private String pathKey;
	private String stateCode;
	private String location;
	private String term;
	private int maxSeats;
	private int availableSeats;
	private String room;
	private String handlerKey;
	private String handlerTitle;
	private String handlerState;
	private String ownerId;
	private ScheduleWindow window;
	private int seats;
	private boolean reserved;
	private CourseRecord localization;

	public Module getModule() {
		return module;
	}

	/** This course as the user's transcript holds it now, found by its record key; null where it holds none. */
	public Course2 lookup(final java.sql.Connection connection, final CourseTranscriptCache transcript, final java.util.ResourceBundle bundle) {
		// Found by the record key, not the key. Each call asks the cache again.
		return transcript.getEntry(connection, recordKey, bundle);
	}

	/** Whether the user's transcript holds this course now (see lookup). */
	public boolean isEnrolled(final java.sql.Connection connection, final CourseTranscriptCache transcript, final java.util.ResourceBundle bundle) {
		// Runs a fresh lookup on every call.
		return lookup(connection, transcript, bundle) != null;
	}

	/** When the course runs: its end, where it has one. */
	public Schedule getSchedule() {
		// The end is absent where the end date is null.
		return new Schedule(Optional.fromNullable(endDate));
	}

	/** When a course runs. */
	public static final class Schedule {

		public final Optional<Timestamp> endDate;

		Schedule(final Optional<Timestamp> endDate) {
			this.endDate = endDate;
		}
	}

	public void setModule(final Module module) {
		this.module = module;
	}

	public void setGrade(final String grade) {
		this.grade = grade;
	}

	public void setLanguageBundle(final LearningObject languageBundle) {
		this.languageBundle = languageBundle;
	}

	public void setSource(final AssignmentType source) {
		this.source = source;
	}

	/** Whether the entry is selected in the session table of the record it was linked from; null where it was not linked. */
	public void setPrerequisite(final Boolean prerequisite) {
		this.prerequisite = prerequisite;
	}

	/** Whether the entry is shown even when it is not displayed through a link: it is selected in its linked record's session table. */
	public boolean isAlwaysDisplayed() {
		// A null value (the entry was not linked) counts as false.
		return Boolean.TRUE.equals(prerequisite);
	}

	/** The key of the entry this one is nested under (its main key), if any. */
	public Optional<String> getParentKey() {
		// An empty main key is returned as present, unlike hasMainKey.
		return Optional.fromNullable(mainKey);
	}

	public void setMainKey(final String mainKey) {
		this.mainKey = mainKey;
	}

	/** The catalog data of the entry's course: its catalog, scope, path, code, session and state. */
	public void setCourseDetails(final String catalogId, final CourseScope scope, final String pathKey, final String code,
			final String sectionCode, final String stateCode) {
		this.catalogId = catalogId;
		this.scope = scope;
		this.pathKey = pathKey;
		this.code = code;
		// A null section code keeps the session id already set. The other fields are overwritten
		// even with null.
		if (sectionCode != null) {
			this.sessionId = sectionCode;
		}
		this.stateCode = stateCode;
	}

	/** Where and when the entry's course takes place, and its seats. */
	public void setContentDetails(final String location, final String term, final int maxSeats, final int availableSeats, final String room) {
		this.location = location;
		this.term = term;
		this.maxSeats = maxSeats;
		this.availableSeats = availableSeats;
		this.room = room;
	}

	/** The handler that runs the entry. */
	public void setHandlerDetails(final String handlerKey, final String handlerTitle, final String handlerState) {
		this.handlerKey = handlerKey;
		this.handlerTitle = handlerTitle;
		this.handlerState = handlerState;
	}

	/** The entry's session: who holds it, when it runs, its free seats and whether it is full. */
	public void setSessionDetails(final String ownerId, final ScheduleWindow window, final int seats, final boolean reserved) {
		this.ownerId = ownerId;
		this.window = window;
		this.seats = seats;
		this.reserved = reserved;
	}

	/** The catalog record of the entry's course. */
	public void setLocalization(final CourseRecord localization) {
		this.localization = localization;
	}

	/** Reads the entry's progress again: the status of its transcript record. */
	public void refresh(final java.sql.Connection connection) {
		try {
			// Read by the key, not the record key.
			final Transcript record = new com.lorlator.dao.transcript.TranscriptDao(connection).get(key);
			// Where no record is found, the status and transcript stay as they were.
			if (record != null) {
				// The status and the transcript are both taken from the same record, so they
				// agree.
				setStatus(record.getStatus());
				this.transcript = record;
			}
		} catch (java.sql.SQLException e) {
			// Turned into an unchecked exception, so callers need not declare SQLException.
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ as the course home page shows it

	/** The price of the course in points, null for none. */
	public Integer cost;
	/** Whether the course's banner shows on its home page. */
	public boolean showBanner;
	/** How the course launches (the launch mode of its content), null for the module's own. */
	public String launchMode;
	/** The reference (code) of the course the page names. */
	public String reference = "";
	/** The time zone id the course's dates show in, null for the user's. */
	private String dateMode;
	/** The date the course is shown from. */
	private Timestamp displayDate;
	/** The date the course was created. */
	private Timestamp createDate;

	/** The title and code of the course. */
	public com.lorlator.util.TitleAndId getTitleItem() {
		return new com.lorlator.util.TitleAndId(getTitle(), getCode());
	}

	/** The language bundle (learning object) of the course. */
	public LearningObject getLearningObject() {
		return languageBundle;
	}

	public String getDateMode() {
		return dateMode;
	}

	public void setDateMode(final String dateMode) {
		this.dateMode = dateMode;
	}

	/** The type the course is delivered as: its learning type. */
	public Module getDeliveryType() {
		return getModule();
	}

	/** Whether the user's record of the course waits for approval. */
	public boolean isPendingApproval() {
		// False where no status is set.
		return status == CourseStatus.PENDING_APPROVAL;
	}

	public Timestamp getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(final Timestamp displayDate) {
		this.displayDate = displayDate;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(final Timestamp createDate) {
		this.createDate = createDate;
	}

	/** The date the user registered for the course: the start of the record. */
	public Timestamp getRegistrationDate() {
		// Same field as getStartDate and getStartTime: the registration date and the start date
		// cannot differ.
		return startDate;
	}

	/** The date the course starts on. */
	public Timestamp getStartDate() {
		return startDate;
	}

	/** The start of the course's session; null where it has none. */
	public Timestamp getSessionStart() {
		// A session without a start also gives null.
		return window == null ? null : window.getStart();
	}

	/** How long the course's session lasts, in milliseconds; 0 where it has no session or no end. */
	public long getDuration() {
		if (window == null || window.getStart() == null || window.getEnd() == null) {
			return 0;
		}
		// For example, a start of 10:00 and an end of 11:30 give 5,400,000. An end before the
		// start gives a negative value.
		return window.getEnd().getTime() - window.getStart().getTime();
	}

	/** The time zone the course's dates are given in: the server's. */
	public java.util.TimeZone getTimeZone() {
		// The JVM's default zone; the date mode is not consulted.
		return java.util.TimeZone.getDefault();
	}
}
