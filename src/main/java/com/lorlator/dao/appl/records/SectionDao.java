/*
 * Static reads of one exam's rows, keyed by the exam code, over a connection the caller keeps
 * open: the summed question weight, the questions in question_no order, and the sections in
 * section_no order. The three differ on failure: totalWeight wraps SQLException in
 * RuntimeException, loadQuestions passes it on, and findByItem wraps it in IllegalStateException.
 */
package com.lorlator.dao.appl.records;

import com.lorlator.appl.ap.assessment.ItemTimeLimit;
import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.quiz.Question;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The questions of an exam, in their order, and their total weight.
 */
public final class SectionDao {

	private SectionDao() {
	}

	public static float totalWeight(Connection connection, String examCode) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT COALESCE(SUM(weight), 0) FROM test_questions WHERE test_id = ?")) {
			ps.setString(1, examCode);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getFloat(1) : 0.0F;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static List<Question> loadQuestions(Connection connection, String examCode) throws SQLException {
		final List<Question> questions = new ArrayList<Question>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT label, weight, time_limit, complete FROM test_questions WHERE test_id = ? ORDER BY question_no")) {
			ps.setString(1, examCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Enum.valueOf needs time_limit to hold a constant name exactly; other text
					// throws IllegalArgumentException and NULL throws NullPointerException, which
					// ends the whole load.
					questions.add(new Question(rs.getString(1), rs.getFloat(2),
							ItemTimeLimit.valueOf(rs.getString(3)), rs.getBoolean(4)));
				}
			}
		}
		return questions;
	}

	/** The sections of the exam (table exam_sections), in their order. */
	public static List<PageConfig> findByItem(Connection connection, String examCode) {
		final List<PageConfig> sections = new ArrayList<PageConfig>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT section_no, title FROM exam_sections WHERE test_id = ? ORDER BY section_no")) {
			ps.setString(1, examCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					sections.add(new PageConfig(rs.getInt(1), rs.getString(2)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return sections;
	}
}
