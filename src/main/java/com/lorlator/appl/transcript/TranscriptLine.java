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
		// The entry type starts equal to the given status.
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
		// Null parts render as "null", e.g. user "u1" with no course gives "u1:null".
		return line.userId + ':' + line.courseId;
	}

	/**
	 * The line as an XML element "record": its keys, status and link as attributes (with the score, details and
	 * extras the factory asks for), its title, then the given lines grouped under it, each with all of its own.
	 */
	public static com.lorlator.xml.XmlElementBuilder toElement(final TranscriptLine line, final ReportFactory2 factory,
			final Iterable<TranscriptLine> children) {
		final List<com.lorlator.net.NameValuePair> attributes = new ArrayList<com.lorlator.net.NameValuePair>();
		addAttribute(attributes, "id", line.id);
		addAttribute(attributes, "userId", line.userId);
		addAttribute(attributes, "courseId", line.courseId);
		addAttribute(attributes, "code", line.code);
		// addAttribute drops null values, so absent fields produce no attribute at all.
		addAttribute(attributes, "status", line.status == null ? null : line.status.name());
		addAttribute(attributes, "href", factory.linkOf(line.id));
		// The score appears only when scores are enabled and a score exists; zero is written.
		if (factory.isScoresEnabled() && line.score != null) {
			addAttribute(attributes, "score", line.score.toString());
		}
		if (factory.isDetailsEnabled()) {
			addAttribute(attributes, "startDate", line.startDate == null ? null : line.startDate.toString());
			addAttribute(attributes, "endDate", line.endDate == null ? null : line.endDate.toString());
			// Under details, attempts are always written, 0 included. Likewise, under extras,
			// credits, points and hours are always written, 0.0 included.
			addAttribute(attributes, "attempts", Integer.toString(line.attemptCount));
		}
		if (factory.isExtrasEnabled()) {
			addAttribute(attributes, "credits", Double.toString(line.credits));
			addAttribute(attributes, "points", Double.toString(line.points));
			addAttribute(attributes, "hours", Double.toString(line.hours));
		}
		final List<com.lorlator.xml.NodeBuilder> nodes = new ArrayList<com.lorlator.xml.NodeBuilder>();
		// The title element, where present, always comes before the child records.
		if (line.moduleTitle != null) {
			nodes.add(com.lorlator.xml.XmlElementBuilder.ofText("title", line.moduleTitle));
		}
		for (final TranscriptLine child : children) {
			// Below the top level, each child's own children list is used. The grouping must form
			// a tree, since the recursion has no depth guard.
			nodes.add(toElement(child, factory, child.children));
		}
		return new com.lorlator.xml.XmlElementBuilder("record", attributes, nodes);
	}

	private static void addAttribute(final List<com.lorlator.net.NameValuePair> attributes, final String name, final String value) {
		if (value != null) {
			attributes.add(new com.lorlator.net.NameValuePair(name, value));
		}
	}
}
