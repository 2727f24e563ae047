package com.lorlator.dao.content;

import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The language bundles of courses (learning objects): a bundle's name is its course id, its key and
 * description its language.
 */
public class LearningObjectContentDao extends BundleDao<LearningObjectContent> {

	public LearningObjectContentDao(Connection connection) {
		super(connection);
	}

	@Override
	protected ObjectType getObjectType() {
		return ObjectType.LEARNING_OBJECT;
	}

	@Override
	protected LearningObjectContent newBundle(String courseId, String language, boolean parent, Integer position) {
		return new LearningObjectContent(courseId, language, language, parent, position, null);
	}

	/** Copies the title and description of the course's parent bundle to the course. */
	public void updateCourse(LearningObjectContent bundle) {
		String sql = "UPDATE courses SET title = ?, description = ? WHERE course_id = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, bundle.getTitle());
			ps.setString(2, bundle.getDescription5());
			ps.setString(3, bundle.getName());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
