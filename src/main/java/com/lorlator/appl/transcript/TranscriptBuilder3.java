package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Visitor;
import com.netdimensions._2005._10.traininghistory.LearningModule;
import com.netdimensions._2005._10.traininghistory.ObjectFactory;
import com.netdimensions._2005._10.traininghistory.TrainingHistory;
import com.netdimensions._2005._10.traininghistory.TrainingRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Builds the transcript report of a user.
 */
public class TranscriptBuilder3 {

	/**
	 * Rows come back by start date, then by id for equal dates, which sets the order of the
	 * records. The left join keeps lines whose course row is missing; their code and title are
	 * then null.
	 */
	private static final String SELECT_LINES = "SELECT t.transcript_id, t.user_id, t.course_id, c.code, c.title, t.status, "
			+ "t.start_date, t.end_date, t.score FROM transcripts t LEFT JOIN courses c ON c.course_id = t.course_id "
			+ "WHERE t.user_id = ? ORDER BY t.start_date, t.transcript_id";

	final String userId;
	final CalendarFactory calendarFactory;
	final TranscriptQuery filter;

	/**
	 * The builder of the given user's training history, its dates in the given calendar's time zone;
	 * completed lines only or every line, and inactive lines or not, as the transcript query keeps them.
	 */
	public TranscriptBuilder3(final String userId, final CalendarFactory calendarFactory, final boolean completedOnly,
			final boolean includeInactive) {
		this.userId = userId;
		this.calendarFactory = calendarFactory;
		this.filter = new TranscriptQuery(userId, calendarFactory, completedOnly, includeInactive);
	}

	/**
	 * The user's training history of October 2005: a record for each transcript line the query keeps,
	 * a line reported twice once, in the order of the lines' start dates.
	 */
	public TrainingHistory buildHistory(final Connection connection) {
		try {
			final DatatypeFactory factory = DatatypeFactory.newInstance();
			final TrainingHistory history = new ObjectFactory().createTrainingHistory();
			// The creation date uses the builder's calendar zone, like every other date of the
			// history.
			history.setDateCreated(toXmlDate(this, factory, new Timestamp(System.currentTimeMillis())));
			final Visitor<TranscriptLine> collector = new SimpleTrainingRecordCollector(this, this.filter, false, factory, history);
			try (PreparedStatement statement = connection.prepareStatement(SELECT_LINES)) {
				statement.setString(1, this.userId);
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						final TranscriptLine line = new TranscriptLine();
						line.id = rs.getString(1);
						line.userId = rs.getString(2);
						line.courseId = rs.getString(3);
						// Where the course has no code, or no course row matched, the module id
						// falls back to the course id.
						line.moduleId = rs.getString(4) != null ? rs.getString(4) : rs.getString(3);
						line.moduleTitle = rs.getString(5);
						line.status = CourseStatus.fromCode(rs.getInt(6));
						line.startDate = rs.getTimestamp(7);
						line.endDate = rs.getTimestamp(8);
						// getDouble yields 0 for SQL NULL, so wasNull is what tells "no score"
						// (null) apart from a real score of zero.
						final double score = rs.getDouble(9);
						line.score = rs.wasNull() ? null : score;
						// A line without an end date is always kept. A line ending exactly at the
						// cutoff is kept too, since only dates strictly before it are dropped.
						if (this.filter.cutoffDate == null || line.endDate == null || !line.endDate.before(this.filter.cutoffDate)) {
							collector.visit(line);
						}
					}
				}
			}
			return history;
		} catch (final SQLException e) {
			// Both checked failures reach the caller unchecked, with the cause kept.
			throw new IllegalStateException(e);
		} catch (final DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	static TrainingRecord newTrainingRecord() {
		return new ObjectFactory().createTrainingRecord();
	}

	static LearningModule newLearningModule() {
		return new ObjectFactory().createLearningModule();
	}

	/** The date in the time zone of the builder's calendar; null for none. */
	static XMLGregorianCalendar toXmlDate(final TranscriptBuilder3 owner, final DatatypeFactory factory, final Timestamp date) {
		if (date == null) {
			return null;
		}
		// Without a calendar factory, the JVM's default zone is used.
		final TimeZone zone = owner.calendarFactory != null ? owner.calendarFactory.get().getTimeZone() : TimeZone.getDefault();
		final GregorianCalendar calendar = new GregorianCalendar(zone);
		calendar.setTime(date);
		return factory.newXMLGregorianCalendar(calendar);
	}

	/** The lines of the given list that are grouped under the given line, in list order. */
	static List<TranscriptLine> assignChildren(final List<?> items, final TranscriptLine line) {
		final List<TranscriptLine> children = new ArrayList<TranscriptLine>();
		for (final Object item : items) {
			// Every item must be a TranscriptLine, or the cast throws ClassCastException.
			final TranscriptLine candidate = (TranscriptLine) item;
			// The line itself is never its own child, and a line with a null id gets no children.
			if (candidate != line && line.id != null && line.id.equals(candidate.groupId)) {
				children.add(candidate);
			}
		}
		return children;
	}
}
