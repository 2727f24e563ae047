/*
 * Each read builds one SQL statement over COLUMNS, binds string parameters, and maps each row to a
 * Course through query. Reads over many ids split them into batches of BATCH and merge the
 * results. The single-session finders all delegate to loadCourses(String), and findByIds delegates
 * to loadCourses(Collection). insert and update write a Course back and then set its timestamps to
 * the instant they stored. The loader neither commits nor closes the connection it is given.
 */
package com.lorlator.appl.allocation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the schedule assignments of sessions (table course_assignments): the dated blocks of a
 * session with their facility, by assignment id or by the id of the session they belong to.
 */
public class AssignmentLoader {

	/**
	 * This is the shared select list of every read query, so a change here reaches all of them at
	 * once.
	 */
	static final String COLUMNS = "assignment_id, session_id, group_key, catalog_key, code, title, facility_id, facility_code, "
			+ "facility_title, source_type, start_date, end_date, optional_start, optional_end, created_at, updated_at";

	/**
	 * Caps the number of ids bound in one IN list. For example, 1,200 distinct ids run as three
	 * queries of 500, 500 and 200.
	 */
	private static final int BATCH = 500;

	private final Connection connection;

	public AssignmentLoader(final Connection connection) {
		this.connection = connection;
	}

	/** The context is not needed to read assignments; callers that hold one may pass it. */
	public AssignmentLoader(final Connection connection, final ContextManager context) {
		this(connection);
	}

	/**
	 * The assignment of the given id, or null where there is none.
	 */
	public Course loadCourse(final String assignmentId) {
		final List<Course> found = query("SELECT " + COLUMNS + " FROM course_assignments WHERE assignment_id = ?",
				Collections.singletonList(assignmentId));
		// Only the first row is taken where several rows share the id.
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The assignments of a session, earliest first.
	 */
	public List<Course> loadCourses(final String sessionId) {
		// assignment_id breaks ties between blocks with the same start, so the order is the same
		// on every call.
		return query("SELECT " + COLUMNS + " FROM course_assignments WHERE session_id = ? ORDER BY start_date, assignment_id",
				Collections.singletonList(sessionId));
	}

	/**
	 * The assignments of the given sessions, by session id, earliest first.
	 */
	public Multimap<String, Course> loadCourses(final Collection<String> sessionIds) {
		final ListMultimap<String, Course> bySession = ArrayListMultimap.create();
		// The HashSet removes duplicate ids before batching, so each id is bound once. Each
		// session id lands in exactly one batch, so all of its rows come from one ordered query
		// and keep the earliest-first order. An empty collection runs no query and returns an
		// empty multimap.
		for (final List<String> batch : Iterables.partition(new HashSet<>(sessionIds), BATCH)) {
			for (final Course course : query("SELECT " + COLUMNS + " FROM course_assignments WHERE session_id IN ("
					+ placeholders(batch.size()) + ") ORDER BY start_date, assignment_id", batch)) {
				// Rows are grouped under getKey(), the value insert writes to session_id.
				bySession.put(course.getKey(), course);
			}
		}
		return bySession;
	}

	public List<Course> findBySession(final String sessionId) {
		return loadCourses(sessionId);
	}

	public List<Course> findByCourseSession(final String sessionId) {
		return loadCourses(sessionId);
	}

	public List<Course> loadForSession(final String sessionId) {
		return loadCourses(sessionId);
	}

	public List<Course> loadSchedules(final String sessionId) {
		return loadCourses(sessionId);
	}

	public Multimap<String, Course> findByIds(final Collection<String> sessionIds) {
		return loadCourses(sessionIds);
	}

	/**
	 * The date ranges of the given sessions' assignments, by session id.
	 */
	public SetMultimap<String, Range<Timestamp>> loadRanges(final Collection<String> sessionIds) {
		// Because this is a set multimap, two assignments of a session with an equal range leave
		// one entry. Insertion order is kept.
		final SetMultimap<String, Range<Timestamp>> ranges = LinkedHashMultimap.create();
		for (final Map.Entry<String, Course> entry : loadCourses(sessionIds).entries()) {
			ranges.put(entry.getKey(), entry.getValue().getRange());
		}
		return ranges;
	}

	/**
	 * For each session code, the date ranges of the assignments of the sessions with that code and
	 * the ids of those sessions.
	 */
	public Map<String, Pair<Set<Range<Timestamp>>, Set<String>>> loadSessionRanges(final Collection<String> codes) {
		final Map<String, Pair<Set<Range<Timestamp>>, Set<String>>> byCode = new LinkedHashMap<>();
		for (final List<String> batch : Iterables.partition(new HashSet<>(codes), BATCH)) {
			for (final Course course : query("SELECT " + COLUMNS + " FROM course_assignments WHERE code IN ("
					+ placeholders(batch.size()) + ") ORDER BY start_date, assignment_id", batch)) {
				// The first row of a code creates its pair of sets, and later rows add to it. A
				// range or session id repeated across rows is therefore stored once per code.
				Pair<Set<Range<Timestamp>>, Set<String>> entry = byCode.get(course.getCode());
				if (entry == null) {
					entry = Pair.<Set<Range<Timestamp>>, Set<String>>of(new HashSet<Range<Timestamp>>(), new HashSet<String>());
					byCode.put(course.getCode(), entry);
				}
				entry.first.add(course.getRange());
				entry.second.add(course.getKey());
			}
		}
		return byCode;
	}

	private List<Course> query(final String sql, final List<String> params) {
		final List<Course> result = new ArrayList<>();
		final CourseRowMapper mapper = new CourseRowMapper();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// Parameters bind in list order from index 1, matching the question marks of the SQL.
			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(mapper.mapRow(rs));
				}
			}
		} catch (final SQLException e) {
			// SQL failures surface as an unchecked IllegalStateException that carries the SQL
			// cause.
			throw new IllegalStateException("Loading schedule assignments failed", e);
		}
		return result;
	}

	private static String placeholders(final int count) {
		// A count of 3 gives "?, ?, ?". Batches from partition are never empty, so the list always
		// has at least one mark.
		return String.join(", ", Collections.nCopies(count, "?"));
	}

	/** Stores the new assignment (table course_assignments) under the catalog key of the course. */
	public void insert(final com.lorlator.core.RequestContext context, final String courseKey, final Course course) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO course_assignments (assignment_id, session_id, "
				+ "group_key, catalog_key, code, title, facility_id, facility_code, facility_title, source_type, start_date, "
				+ "end_date, optional_start, optional_end, created_at, updated_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			// One instant serves both created_at and updated_at and is copied onto the course, so
			// the object matches its row.
			final Timestamp now = new Timestamp(System.currentTimeMillis());
			ps.setString(1, course.getId());
			ps.setString(2, course.getKey());
			ps.setString(3, course.getGroupKey());
			ps.setString(4, courseKey);
			ps.setString(5, course.getCode());
			ps.setString(6, course.getTitle());
			ps.setString(7, course.getFacilityId());
			ps.setString(8, course.getFacilityCode());
			ps.setString(9, course.getFacilityTitle());
			ps.setString(10, course.getSourceType());
			ps.setTimestamp(11, course.getStartDate());
			ps.setTimestamp(12, course.getEndDate());
			// With no optional time both columns are null. Otherwise each side is stored as null
			// where it is absent.
			ps.setTimestamp(13, course.getOptionalTime() == null ? null : course.getOptionalTime().start.orNull());
			ps.setTimestamp(14, course.getOptionalTime() == null ? null : course.getOptionalTime().end.orNull());
			ps.setTimestamp(15, now);
			ps.setTimestamp(16, now);
			ps.executeUpdate();
			// The course is changed only after executeUpdate returns, so a failed insert leaves it
			// as it was.
			course.setCatalogKey(courseKey);
			course.setCreatedAt(now);
			course.setUpdatedAt(now);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the title and the start and end of the assignment (table course_assignments). */
	public void update(final Course course, final com.lorlator.core.RequestContext context, final String courseKey) {
		// Only the title, the dates and updated_at change; the session, facility and codes keep
		// their inserted values. An unknown id updates no rows and raises no error.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE course_assignments SET title = ?, start_date = ?, "
				+ "end_date = ?, updated_at = ? WHERE assignment_id = ?")) {
			final Timestamp now = new Timestamp(System.currentTimeMillis());
			ps.setString(1, course.getTitle());
			ps.setTimestamp(2, course.getStartDate());
			ps.setTimestamp(3, course.getEndDate());
			ps.setTimestamp(4, now);
			ps.setString(5, course.getId());
			ps.executeUpdate();
			// Only updated_at is copied back to the course, and only once the update has run.
			course.setUpdatedAt(now);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
