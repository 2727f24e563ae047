package com.lorlator.appl.course;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.cache.CacheEvent;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The course services of the application's context: the courses (learning objects) read so far, by
 * their code, and the cached objects of users published to it (a course tree, a learning path),
 * by key and event.
 */
public class CourseRegistry {

	/**
	 * There is one registry per class loader, created eagerly, and both maps take concurrent
	 * access.
	 */
	private static final CourseRegistry INSTANCE = new CourseRegistry();

	private final Map<String, Enrollment> courses = new ConcurrentHashMap<>();
	private final Map<String, Object> published = new ConcurrentHashMap<>();

	/** The registry of the application. */
	public static CourseRegistry getInstance() {
		return INSTANCE;
	}

	public boolean containsCourse(final String code) {
		// ConcurrentHashMap rejects null keys, hence the explicit null checks.
		return code != null && courses.containsKey(code);
	}

	/** The course of that code read so far, or null. */
	public Enrollment getCourseOrNull(final String code) {
		return code == null ? null : courses.get(code);
	}

	/** The courses of those codes read so far, by code. */
	public Map<String, Enrollment> lookupByCodes(final Collection<String> codes) {
		final Map<String, Enrollment> found = new HashMap<>();
		// The codes must not be null; codes with no course read so far are left out of the result.
		for (final String code : codes) {
			final Enrollment course = getCourseOrNull(code);
			if (course != null) {
				found.put(code, course);
			}
		}
		return found;
	}

	/** The course of that code, read from the database unless read already; null when there is none. */
	public Enrollment findCourseById(final Connection connection, final String code) {
		Enrollment course = getCourseOrNull(code);
		// Only found courses are kept, so a missing code is queried again every time. Two threads
		// may both read the same code, and the later put wins.
		if (course == null) {
			course = Enrollment.findModule(connection, code);
			if (course != null) {
				courses.put(code, course);
			}
		}
		return course;
	}

	/** Publishes the object as the one of that key and event, replacing the one published before. */
	public void publish(final String key, final CacheEvent event, final Object value) {
		// The name joins the key and the event's toString, so key k and event E give "k/E".
		final String name = key + '/' + event;
		// A null value removes the entry, since the map holds no nulls.
		if (value == null) {
			published.remove(name);
		} else {
			published.put(name, value);
		}
	}
}
