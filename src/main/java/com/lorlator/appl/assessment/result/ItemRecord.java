/*
 * Holds the stored result of each section of a test attempt and loads all of them in one query.
 * listFor reads the rows for the attempt's id in section order and passes the eleven selected
 * columns, in order, to the constructor. It returns the list, whose records are only read through
 * their getters.
 */
package com.lorlator.appl.assessment.result;

import com.lorlator.appl.quiz.AssessmentAttempt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a section of a test attempt (table attempt_sections): its questions and those answered right, its
 * score, its times in milliseconds, and the mark to pass it (a score, or a percentage where it is scored so).
 */
public class ItemRecord {

	private final int sectionNumber;
	private final String sectionTitle;
	private final int questionCount;
	private final int correctCount;
	private final float score;
	private final float maxScore;
	/**
	 * The duration comes from its own column and is not computed from endTime minus startTime, so
	 * the three values are not checked against each other.
	 */
	private final long duration;
	private final long startTime;
	private final long endTime;
	private final float passMark;
	private final boolean percentageScored;

	public ItemRecord(final int sectionNumber, final String sectionTitle, final int questionCount, final int correctCount,
			final float score, final float maxScore, final long duration, final long startTime, final long endTime,
			final float passMark, final boolean percentageScored) {
		this.sectionNumber = sectionNumber;
		this.sectionTitle = sectionTitle;
		this.questionCount = questionCount;
		this.correctCount = correctCount;
		this.score = score;
		this.maxScore = maxScore;
		this.duration = duration;
		this.startTime = startTime;
		this.endTime = endTime;
		this.passMark = passMark;
		this.percentageScored = percentageScored;
	}

	/** The results of the attempt's sections, in order. */
	public static List<ItemRecord> listFor(final Connection connection, final AssessmentAttempt attempt) {
		// An attempt with no stored sections gives an empty list, not null.
		final List<ItemRecord> records = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT section_no, title, question_count, correct_count, score, max_score,"
				+ " duration, start_time, end_time, pass_mark, percentage_scored FROM attempt_sections WHERE attempt_id = ? ORDER BY section_no")) {
			// The attempt must not be null, because its id is read to bind the query.
			ps.setString(1, attempt.getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Under JDBC, a NULL numeric or boolean column reads as 0, 0.0 or false, so a
					// missing score or pass mark looks like zero. A NULL title stays null.
					records.add(new ItemRecord(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4), rs.getFloat(5), rs.getFloat(6),
							rs.getLong(7), rs.getLong(8), rs.getLong(9), rs.getFloat(10), rs.getBoolean(11)));
				}
			}
		} catch (SQLException e) {
			// The SQL failure is rethrown unchecked with its cause kept.
			throw new IllegalStateException(e);
		}
		return records;
	}

	public int getSectionNumber() {
		return sectionNumber;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public float getScore() {
		return score;
	}

	public float getMaxScore() {
		return maxScore;
	}

	public long getDuration() {
		return duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public float getPassMark() {
		return passMark;
	}

	public boolean isPercentageScored() {
		return percentageScored;
	}
}
