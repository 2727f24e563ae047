package com.lorlator.appl.course;

import com.lorlator.appl.enrollment2.ActivationMode;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.transcript.ApprovalDao;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

/**
 * An item of a user's course list: a course or a session of one, with its codes and names, the
 * date it was completed, and its place in the tree of the list (its parent,
 * its children and the mode that opens it).
 */
public class CourseItem {

	public String courseId;
	public String code;
	public String name;
	/** The enrollment (transcript) of the item, the name shown for it, whether it is required and how it is taken. */
	public String enrollmentId;
	public String displayName;
	public boolean required;
	public com.lorlator.appl.SessionTypes.Mode deliveryMode;

	String assignmentId;
	Timestamp startDate;
	String timeZoneId;

	private String id;
	private String key;
	private String label;
	private String courseName;
	private String sessionName;
	private Timestamp completionDate;
	private boolean courseData;
	private ActivationMode mode;
	private CourseItem parent;
	/**
	 * Starts as the shared immutable empty list: adding to it throws UnsupportedOperationException
	 * until setChildren gives a list that can grow.
	 */
	private List<CourseItem> children = Collections.emptyList();
	private LearningObjectContent content;

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	/** The value the item stands for where it is offered as a choice: its key. */
	public String getValue() {
		// Same value as getKey.
		return key;
	}

	/** The persona assignment the enrollment was made under; null where there is none. */
	public String getAssignmentId() {
		return assignmentId;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getSessionName() {
		return sessionName;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	/**
	 * @return whether the item has a completion date
	 */
	public boolean isCompleted() {
		// Completion rests only on the date being present.
		return completionDate != null;
	}

	/**
	 * @return whether the item stands for course data, as against a grouping of the list
	 */
	public boolean hasCourseData() {
		return courseData;
	}

	public boolean hasMode() {
		return mode != null;
	}

	public boolean hasParent() {
		return parent != null;
	}

	/**
	 * @return the course id of the item's parent; null when it has none
	 */
	public String getParentId() {
		// The parent's courseId, not its id or key.
		return parent == null ? null : parent.courseId;
	}

	public static void setCourseId(CourseItem item, String courseId) {
		item.courseId = courseId;
	}

	public static ActivationMode getMode(CourseItem item) {
		return item.mode;
	}

	public static void setMode(CourseItem item, ActivationMode mode) {
		item.mode = mode;
	}

	public static List<CourseItem> getChildren(CourseItem item) {
		return item.children;
	}

	public static void setChildren(CourseItem item, List<CourseItem> children) {
		item.children = children;
	}

	/**
	 * Does not add the item to the parent's children; the parent's setChildren is a separate step.
	 */
	public static void setParent(CourseItem item, CourseItem parent) {
		item.parent = parent;
	}

	/** The content (language bundle) of the course the item is taken in. */
	public LearningObjectContent getContent() {
		return content;
	}

	/** The transcript entry of the item, whose id is the item's key; null where there is none. */
	public TranscriptEntry3 getTranscriptEntry(Connection connection) {
		// Queries on every call and keeps the result, so a miss replaces an earlier loaded entry
		// with null.
		return transcriptEntry = new ApprovalDao(connection).findTranscriptEntry(key);
	}

	/** The transcript entry of the item as last loaded; null where none was loaded or there is none. */
	private TranscriptEntry3 transcriptEntry;

	/**
	 * Reads no data: only what the last getTranscriptEntry(connection) kept.
	 */
	public TranscriptEntry3 getTranscriptEntry() {
		return transcriptEntry;
	}

	/**
	 * A new key is used by the next lookup, but the entry already kept is not cleared.
	 */
	public static void setKey(CourseItem item, String key) {
		item.key = key;
	}

	public static void setContent(CourseItem item, LearningObjectContent content) {
		item.content = content;
	}
}
