package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of a user's transcript as reported: course, module, dates, score and status, with the
 * lines grouped under it.
 */
public class TranscriptLine {

	public String id;
	public String userId;
	public String externalUserId;
	public String courseId;
	public String code;
	public String activityId;
	public String sessionId;
	public String moduleId;
	public String moduleTitle;
	public CourseStatus status;
	public String statusDetail;
	public CourseStatus entryType;
	public Timestamp startDate;
	public Timestamp endDate;
	public Timestamp enrollmentDate;
	public Timestamp lastAttemptDate;
	public Timestamp entryDate;
	public Timestamp releaseDate;
	public Double score;
	public int attemptCount;
	public boolean selfEnrolled;
	public double credits;
	public double points;
	public double hours;
	public String linkedCode;
	public String groupId;
	public String originId;

	/** The lines grouped under this one. */
	public List<TranscriptLine> children = new ArrayList<TranscriptLine>();

	public TranscriptLine() {
	}

	public TranscriptLine(final String title, final String courseId, final double credits, final double points, final double hours,
			final CourseStatus status) {
		this.moduleTitle = title;
		this.courseId = courseId;
		this.credits = credits;
		this.points = points;
		this.hours = hours;
		this.status = status;
		this.entryType = status;
	}

	/** The code of the course the line is linked to; null where it is linked to none. */
	public static String getLinkedCode(final TranscriptLine line) {
		return line.linkedCode;
	}

	/** The id of the line the given one is grouped under; its own id where it stands alone. */
	public static String groupOf(final TranscriptLine line) {
		return line.groupId != null ? line.groupId : line.id;
	}

	/** The id of the line the given one was copied from; its own id where it is an original. */
	public static String originOf(final TranscriptLine line) {
		return line.originId != null ? line.originId : line.id;
	}

	/** The key of the line: user and course. */
	public static String keyOf(final TranscriptLine line) {
		return line.userId + ':' + line.courseId;
	}
}
