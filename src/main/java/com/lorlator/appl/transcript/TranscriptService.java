package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.Validate;
import com.netdimensions.fsi.traininghistory.TrainingHistory;
import com.netdimensions.fsi.traininghistory.TrainingRecord;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Turns transcript rows into the training records of the FSI training history document, and adds
 * to a history the records of the courses that a target's record stands for.
 */
public class TranscriptService {

	/** The transcripts recorded under a target's record: their master code is the target's course id. */
	private static final String SELECT_RELATED = "SELECT t.transcript_id, t.user_id, t.master_code, t.course_id, t.status, "
			+ "t.start_date, t.end_date, t.completion_date, t.score, c.title, c.description FROM transcripts t "
			+ "LEFT JOIN courses c ON c.course_id = t.course_id WHERE t.master_code = ? AND t.course_id <> ?";

	/** The score of a transcript as stored; null where none is stored or it is no number. */
	public static BigDecimal parseScore(final String score) {
		// Blank gives null. Trimming lets " 85 " parse as 85, while "85%" gives null. The scale is
		// kept, so "85.50" stays 85.50.
		if (Validate.isBlank(score)) {
			return null;
		}
		try {
			return new BigDecimal(score.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The training record of the transcript row. */
	public TrainingRecord createTrainingRecord(final Connection connection, final TranscriptRow row)
			throws DatatypeConfigurationException {
		final DatatypeFactory factory = DatatypeFactory.newInstance();
		final TrainingRecord record = new TrainingRecord();
		record.setId(row.recordId);
		record.setUserId(row.userId);
		// The record's course id is the row's courseRef (column course_id); row.courseId holds the
		// master code.
		record.setCourseId(row.courseRef);
		record.setTitle(row.title);
		record.setOverallStatus(row.overallStatus);
		record.setStartDate(toXmlDate(factory, row.startTime));
		record.setEndDate(toXmlDate(factory, row.endTime));
		record.setCompletionDate(toXmlDate(factory, row.completionTime));
		record.setScore(row.score);
		return record;
	}

	/**
	 * The rows of the transcripts recorded under the target's record (master code courseId), other
	 * than those of the target course itself; completed ones only where asked.
	 */
	public List<TranscriptRow> findRelatedRecords(final Connection connection, final String courseId, final String courseRef,
			final boolean completedOnly) {
		final List<TranscriptRow> rows = new ArrayList<TranscriptRow>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT_RELATED)) {
			ps.setString(1, courseId);
			// Excludes the transcripts of the target course itself.
			ps.setString(2, courseRef);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final TranscriptRow row = new TranscriptRow(this, null);
					row.recordId = rs.getString(1);
					row.userId = rs.getString(2);
					// The master code goes into courseId and course_id into courseRef;
					// createTrainingRecord relies on this split.
					row.courseId = rs.getString(3);
					row.courseRef = rs.getString(4);
					// getInt yields 0 for a NULL status. The value is read as a CourseStatus
					// ordinal, so reordering the enum constants changes what stored rows mean.
					row.statusOrdinal = rs.getInt(5);
					// Out-of-range codes map to UNKNOWN instead of indexing past the array.
					if (row.statusOrdinal < 0 || row.statusOrdinal >= CourseStatus.values().length) {
						row.statusOrdinal = CourseStatus.UNKNOWN.ordinal();
					}
					row.courseStatus = CourseStatus.values()[row.statusOrdinal];
					row.overallStatus = row.courseStatus.fsiXmlEnumerationValue;
					row.startTime = rs.getTimestamp(6);
					row.endTime = rs.getTimestamp(7);
					row.completionTime = rs.getTimestamp(8);
					row.score = parseScore(rs.getString(9));
					row.title = rs.getString(10);
					row.description = rs.getString(11);
					// Completed-only keeps rows whose status's completion status is COMPLETED.
					if (!completedOnly || row.courseStatus.completionStatus == com.lorlator.tracking.data.model.CompletionStatus.COMPLETED) {
						rows.add(row);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/**
	 * Adds the training records of the related rows to the history, reported under the course
	 * code given (where there is one) with the due and expiry dates given; where a date range is
	 * given, only the rows completed within it.
	 */
	public void addRelatedRecords(final Connection connection, final String courseCode, final Timestamp fromDate,
			final Timestamp toDate, final boolean userCourse, final TrainingHistory history, final List<?> related,
			final Timestamp dueDate, final Timestamp expiryDate) {
		try {
			final DatatypeFactory factory = DatatypeFactory.newInstance();
			for (final Object item : related) {
				// Every element must be a TranscriptRow, or the cast throws.
				final TranscriptRow row = (TranscriptRow) item;
				// Both bounds are inclusive. When either bound is given, rows without a completion
				// date are skipped.
				if (fromDate != null && (row.completionTime == null || row.completionTime.before(fromDate))) {
					continue;
				}
				if (toDate != null && (row.completionTime == null || row.completionTime.after(toDate))) {
					continue;
				}
				// This sets the flag on the caller's row objects.
				row.userCourse = userCourse;
				final TrainingRecord record = createTrainingRecord(connection, row);
				// A non-blank course code replaces the row's course id on the record.
				if (!Validate.isBlank(courseCode)) {
					record.setCourseId(courseCode);
				}
				// Every record gets the same due and expiry dates; null sets none.
				record.setDueDate(toXmlDate(factory, dueDate));
				record.setExpiryDate(toXmlDate(factory, expiryDate));
				history.getTrainingRecord().add(record);
			}
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static XMLGregorianCalendar toXmlDate(final DatatypeFactory factory, final Timestamp date) {
		if (date == null) {
			return null;
		}
		// Unlike the builder, this uses the JVM's default zone.
		final GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(date.getTime());
		return factory.newXMLGregorianCalendar(calendar);
	}
}
