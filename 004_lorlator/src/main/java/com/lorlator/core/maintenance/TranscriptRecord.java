/*
 * Transcript entry for one user and course, built on CourseEnrollmentBase, that adds times, score,
 * grade, expiry and sortable date lists. The transcript-id constructor takes a status code and
 * leaves the names, duration, mode, category and credits empty. The name-based constructors always
 * set the status to COMPLETED. The public comparators order records by their dates list, and one
 * of them first puts optional records ahead of the rest.
 */
package com.lorlator.core.maintenance;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.competency.CompetencyRecord;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class TranscriptRecord extends CourseEnrollmentBase {

	/**
	 * Orders by the dates list alone; compareDates settles equal prefixes and different lengths.
	 */
	public static final Comparator<TranscriptRecord> DATE_ORDER = TranscriptRecord::compareByDates;

	/**
	 * Optional records (rank 0) come before non-optional ones (rank 1), and ties fall back to the
	 * dates order.
	 */
	public static final Comparator<TranscriptRecord> STATUS_THEN_DATE_ORDER = TranscriptRecord::compareByStatusThenDates;

	public Timestamp startTime;

	public Timestamp endTime;

	public boolean flagged;

	public String label;

	/**
	 * Starts empty and no constructor fills it; both comparators read it through getDates.
	 */
	public List<Timestamp> dates = Lists.newArrayList();

	public CompetencyRecord source;

	public boolean optional;

	public List<String> names = Lists.newArrayList();

	public boolean hidden;

	public String transcriptId;

	public String secondaryId;

	public Float score;

	public String grade;

	public String completionStatus;

	public Timestamp expiryDate;

	/**
	 * The transcript of the user's course (in the given section, where one is given) with its status
	 * code, start and end, score and grade, completion status and expiry.
	 */
	public TranscriptRecord(String transcriptId, String userId, String courseId, String secondaryId, int statusCode,
			Timestamp startTime, Timestamp endTime, Float score, String grade, String completionStatus, Timestamp expiryDate) {
		// Names, duration, mode, category and credits are passed to the base as null or 0, and the
		// status is decoded from statusCode by CourseStatus.fromCode.
		super(userId, null, null, null, 0, null, courseId, null, null, startTime, CourseStatus.fromCode(statusCode));
		this.transcriptId = transcriptId;
		this.secondaryId = secondaryId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.score = score;
		this.grade = grade;
		this.completionStatus = completionStatus;
		this.expiryDate = expiryDate;
	}

	public TranscriptRecord(String userId, String firstName, String lastName, String middleName, int duration, Module mode,
			String courseId, Timestamp endTime, String category, Integer credits, Timestamp startTime) {
		this(userId, firstName, lastName, middleName, duration, mode, courseId, endTime, category, credits, startTime, null);
	}

	public TranscriptRecord(String userId, String firstName, String lastName, String middleName, int duration, Module mode,
			String courseId, Timestamp endTime, String category, Integer credits, Timestamp startTime, String label) {
		super(userId, firstName, lastName, middleName, duration, mode, courseId, category, credits, startTime,
				CourseStatus.COMPLETED);
		this.endTime = endTime;
		this.label = label;
	}

	private static int compareDates(List<Timestamp> dates1, List<Timestamp> dates2) {
		int result = 0;
		// Compares element by element up to the shorter length, and ObjectUtils.compare puts a
		// null timestamp before a non-null one.
		for (int i = 0, n = Math.min(dates1.size(), dates2.size()); i < n; i += 1) {
			int cmp = ObjectUtils.compare(dates1.get(i), dates2.get(i));
			if (cmp != 0) {
				result = cmp;
				break;
			}
		}
		if (result == 0) {
			// Sizes are compared in reverse, so with an equal prefix the longer list sorts first:
			// [t1, t2] against [t1] gives compare(1, 2), which is negative.
			result = ObjectUtils.compare(dates2.size(), dates1.size());
		}
		return result;
	}

	public List<Timestamp> getDates() {
		return dates;
	}

	public int getRank() {
		return optional ? 0 : 1;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public static TranscriptRecord fromTranscript(TranscriptEntry3 transcriptRow, Integer credits, Timestamp endTime) {
		return new TranscriptRecord(transcriptRow.getUserId(), transcriptRow.getFirstName(), transcriptRow.getLastName(),
				null, transcriptRow.getDuration(), transcriptRow.getMode(), transcriptRow.getCourseId(),
				transcriptRow.getEndTime(), null, credits, endTime);
	}

	public TranscriptRecord withFlagged(boolean flagged) {
		// The copy goes through the label-less constructor, so it carries only the base fields and
		// endTime. The base timestamp becomes its startTime, the label, dates, names, score and
		// other added fields start at their defaults, and the status is COMPLETED.
		TranscriptRecord clone = new TranscriptRecord(userId, firstName, lastName, middleName,
				duration, mode, courseId,
				endTime, category, credits, timestamp);
		clone.setFlagged(flagged);
		return clone;
	}

	@SuppressWarnings("boxing")
	private static int compareByStatusThenDates(TranscriptRecord record1, TranscriptRecord record2) {
		int comp = ObjectUtils.compare(record1.getRank(), record2.getRank());
		comp = comp != 0 ? comp : compareDates(record1.getDates(), record2.getDates());
		return comp;
	}

	private static int compareByDates(TranscriptRecord record1, TranscriptRecord record2) {
		return compareDates(record1.getDates(), record2.getDates());
	}

}
