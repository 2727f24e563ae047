package com.lorlator.appl.course;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The records of the application as its background tasks read them: a user's cached record is
 * refreshed, and a course is found by its id with the content package it launches (tables courses
 * and course_bundle_records).
 */
public class CourseRepository {

	private final ContextManager context;

	public CourseRepository(ContextManager context) {
		this.context = context;
	}

	/** Drops the user's cached record, where the application keeps a cache, so that it is read afresh. */
	public void refresh(Connection connection, String userId) {
		final AccessContext access = context.getAccessContext();
		// Without an access context there is no cache and so nothing to drop.
		if (access != null) {
			access.refreshUser(connection, userId);
		}
	}

	/** The course of the id with its title and content package; null when there is no such course. */
	public Course find(Connection connection, String courseId) {
		// The subquery takes the content of the course's lowest-numbered bundle that has content;
		// the package is null when no bundle has any.
		try (PreparedStatement ps = connection.prepareStatement("SELECT c.title, (SELECT b.content_id FROM course_bundle_records b "
				+ "WHERE b.course_id = c.course_id AND b.content_id IS NOT NULL ORDER BY b.bundle_id LIMIT 1) FROM courses c WHERE c.course_id = ?")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				final Course course = new Course();
				course.setId(courseId);
				// Both the id and the courseId field get the given id, so either can be read.
				course.courseId = courseId;
				course.setTitle(rs.getString(1));
				course.getContentInfo().contentPackage = rs.getString(2);
				return course;
			}
		} catch (SQLException e) {
			// The failure is wrapped unchecked, with the course id in the message.
			throw new IllegalStateException("The course " + courseId + " can't be read: " + e.getMessage(), e);
		}
	}
}
