package com.lorlator.core;

import com.lorlator.appl.course.CourseRecord;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The course records the application holds loaded (the settings its transcript processing reads),
 * by course id: read from the database on first use, dropped when a course or its content changes.
 */
public final class CourseContext {

	static final CourseContext INSTANCE = new CourseContext();

	private final Map<String, CourseRecord> courses = new ConcurrentHashMap<>();

	private CourseContext() {
	}

	public CourseRecord get(Connection connection, String courseId) {
		// Loads once per course id; later calls get the held record, whatever connection they
		// pass. A null id throws, and a null record is not held, so it is loaded again next time.
		return courses.computeIfAbsent(courseId, id -> CourseRecord.load(connection, id));
	}

	/** The module (course) of the id, read from the database. */
	public com.lorlator.appl.Enrollment getCourse(Connection connection, String courseId) {
		// Not held: each call reads the database again.
		return com.lorlator.appl.Enrollment.load(connection, courseId);
	}

	/** Drops what is held for the course (or content) of the given id. */
	public void remove(ContextManager context, String id) {
		courses.remove(id);
	}
}
