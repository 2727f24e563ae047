package com.lorlator.dao.appl;

import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.TextEntryDao;
import com.lorlator.graph.SqlParameter;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The options of courses (table course_options), each with the text entry of its label.
 */
public class OptionDao {

	private final Connection connection;

	public OptionDao(Connection connection) {
		this.connection = connection;
	}

	/** The options of the courses, by course id, in order; a course without options has an empty list. */
	public Map<String, List<OptionRecord>> findByCourseIds(List<String> courseIds) {
		// One query per course, in list order. A course without options maps to an empty list, not
		// to null.
		Map<String, List<OptionRecord>> map = new LinkedHashMap<String, List<OptionRecord>>();
		for (String courseId : courseIds) {
			map.put(courseId, findBy("course_options", "course_id = ?", new com.lorlator.A.jdbc.StringParameter(courseId)));
		}
		return map;
	}

	/** The options of the table that meet the condition, its placeholders bound to the parameters, in order. */
	public List<OptionRecord> findBy(String table, String condition, SqlParameter... params) {
		List<OptionRecord> records = new ArrayList<OptionRecord>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, position, text_key FROM " + table + " WHERE " + condition
				+ " ORDER BY position")) {
			for (int i = 0; i < params.length; i++) {
				// Parameters are bound in order from 1, so the condition needs exactly as many
				// placeholders as params.
				params[i].setValue(ps, i + 1);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					records.add(new OptionRecord(rs.getString(1), rs.getInt(2), rs.getString(3)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return records;
	}

	/** Stores a new option of the bundle's course at the position, its label in a new text entry; returns the entry's key. */
	public String insert(AssessmentContext context, LearningObjectContent bundle, int position, String value) {
		// The text entry is created first because the row stores its key in text_key.
		String text = new TextEntryDao(connection).insertEntry(context.getIdGenerator(), ObjectType.LEARNING_OBJECT, value);
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO course_options (course_id, position, text_key) VALUES (?, ?, ?)")) {
			ps.setString(1, bundle.getCourseId());
			ps.setInt(2, position);
			ps.setString(3, text);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return text;
	}

	/** Removes the options from the table. */
	public void deleteAll(String table, List<OptionRecord> records) {
		// All deletions go out as one batch, matched on course id and position. An empty list runs
		// an empty batch.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM " + table + " WHERE course_id = ? AND position = ?")) {
			for (OptionRecord record : records) {
				ps.setString(1, record.getCourseId());
				ps.setInt(2, record.getPosition());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
