package com.lorlator.dao.appl;

import com.lorlator.appl.BundleField;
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
 * The fields of courses (table course_fields), each with its key and the text entry of its label.
 */
public class FieldDao {

	private final Connection connection;

	public FieldDao(Connection connection) {
		this.connection = connection;
	}

	/** The fields of the courses, by course id, in order; a course without fields has an empty list. */
	public Map<String, List<BundleField>> findByCourseIds(List<String> courseIds) {
		Map<String, List<BundleField>> map = new LinkedHashMap<String, List<BundleField>>();
		for (String courseId : courseIds) {
			// One query per course. A repeated id is queried again and keeps its first place in
			// the map's order.
			map.put(courseId, findBy("course_fields", "course_id = ?", new com.lorlator.A.jdbc.StringParameter(courseId)));
		}
		return map;
	}

	/** The fields of the table that meet the condition, its placeholders bound to the parameters, in order. */
	public List<BundleField> findBy(String table, String condition, SqlParameter... params) {
		List<BundleField> records = new ArrayList<BundleField>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, position, field_key, text_key FROM " + table + " WHERE " + condition
				+ " ORDER BY position")) {
			for (int i = 0; i < params.length; i++) {
				// Parameters are bound in order from 1, so the condition needs exactly as many
				// placeholders as params.
				params[i].setValue(ps, i + 1);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					records.add(new BundleField(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getString(4)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return records;
	}

	/**
	 * Stores a new field of the bundle's course at the position (1 first) under the key, its label in a new
	 * text entry; returns the entry's key.
	 */
	public String insert(AssessmentContext context, LearningObjectContent bundle, int position, String key) {
		// The text entry is created first because the row stores its key in text_key.
		String text = new TextEntryDao(connection).insertEntry(context.getIdGenerator(), ObjectType.LEARNING_OBJECT, key);
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO course_fields (course_id, position, field_key, text_key) VALUES (?, ?, ?, ?)")) {
			ps.setString(1, bundle.getCourseId());
			// The position is stored as given; updateKey maps its 0-based index to it by adding 1.
			ps.setInt(2, position);
			ps.setString(3, key);
			ps.setString(4, text);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return text;
	}

	/** Sets the key of the bundle's course's field at the given index of its list (0 first). */
	public void updateKey(LearningObjectContent bundle, String key, int index) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE course_fields SET field_key = ? WHERE course_id = ? AND position = ?")) {
			ps.setString(1, key);
			ps.setString(2, bundle.getCourseId());
			// Positions start at 1 and indexes at 0, so index 0 updates position 1.
			ps.setInt(3, index + 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Removes the fields from the table. */
	public void deleteAll(String table, List<BundleField> records) {
		// All deletions go out as one batch. An empty list runs an empty batch.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM " + table + " WHERE course_id = ? AND position = ?")) {
			for (BundleField record : records) {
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
