package com.lorlator.appl;

import com.lorlator.exception.AccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The catalog record of a course: its id and title, and the definition of its content (whether it
 * is a knowledge center item, and whether it has a book).
 */
public class CourseRecord {

	/** Reads the record from the courses table; fails with an AccessException where there is none. */
	public static final CourseFinder defaultFinder = CourseRecord::load;

	private final String courseId;
	private final String title;
	private final Definition definition;

	public CourseRecord(String courseId, String title, boolean knowledgeCenterItem, boolean book) {
		this.courseId = courseId;
		this.title = title;
		// Definition and ContentType have package-private constructors, so outside this package
		// they come only from here.
		this.definition = new Definition(new ContentType(knowledgeCenterItem, book));
	}

	public static CourseRecord load(Connection connection, String courseId) {
		// Closes the statement and rows; the connection stays open for the caller.
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT course_id, title, knowledge_center_item, book_enabled FROM courses WHERE course_id = ?")) {
			statement.setString(1, courseId);
			try (ResultSet rows = statement.executeQuery()) {
				// Only the first row is read. No row throws AccessException, which the
				// SQLException catch below leaves unwrapped.
				if (!rows.next()) {
					throw new AccessException("No course " + courseId);
				}
				// getBoolean reads SQL NULL as false, so a course with NULL flags counts as no
				// knowledge center item and no book.
				return new CourseRecord(rows.getString(1), rows.getString(2), rows.getBoolean(3), rows.getBoolean(4));
			}
		} catch (SQLException e) {
			// Driver failures become IllegalStateException carrying the course id and the driver's
			// message, with the cause kept.
			throw new IllegalStateException("The course " + courseId + " can't be read: " + e.getMessage(), e);
		}
	}

	public String getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}

	public Definition getDefinition() {
		return definition;
	}

	/** What the course is made of. */
	public static final class Definition {

		private final ContentType contentType;

		Definition(ContentType contentType) {
			this.contentType = contentType;
		}

		public ContentType getContentType() {
			return contentType;
		}
	}

	/** The kind of a course's content. */
	public static final class ContentType {

		private final boolean knowledgeCenterItem;
		private final boolean book;

		ContentType(boolean knowledgeCenterItem, boolean book) {
			this.knowledgeCenterItem = knowledgeCenterItem;
			this.book = book;
		}

		public boolean isKnowledgeCenterItem() {
			return knowledgeCenterItem;
		}

		public boolean hasBook() {
			return book;
		}
	}
}
