package com.lorlator.dao.appl;

import java.util.TimeZone;
import java.util.Arrays;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import com.lorlator.util.Values;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.course.CourseStatus;
import com.google.common.collect.Multimap;
import com.lorlator.dao.appl.course.CourseDao;

import java.sql.Connection;
import java.util.List;

/**
 * Static look-ups of course ids (table courses).
 */
public class CourseIdMapper {

	private CourseIdMapper() {
	}

	/** The ids of all courses. */
	public static List<String> getAllIds(Connection connection) {
		return CourseDao.getCourseIds(connection);
	}

	private Connection connection;

	/** A mapper that fills transcript entries, keyed by their learning (transcript record) id. */
	public CourseIdMapper(Connection connection) {
		this.connection = connection;
	}

	/** Gives the entries the title and time zone of the course of their record. */
	public void loadCourses(Multimap<String, TranscriptEntry> entriesById) {
		// Entries are keyed by transcript id; the join reaches the course through the transcript
		// row. Ids with no matching row leave their entries untouched.
		String sql = "SELECT c.title, c.time_zone FROM transcripts t JOIN courses c ON c.course_id = t.course_id"
			+ " WHERE t.transcript_id = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (String id : entriesById.keySet()) {
				ps.setString(1, id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (TranscriptEntry entry : entriesById.get(id)) {
							entry.setLearningObjectTitle(rs.getString(1));
							// A null time_zone stays null. TimeZone.getTimeZone gives GMT for an
							// id it does not recognize.
							entry.setTimeZone(rs.getString(2) == null ? null : TimeZone.getTimeZone(rs.getString(2)));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Tells the entries whether the record of their target, by its id, is completed. */
	public void loadTargetCourses(Multimap<String, TranscriptEntry> entriesByTargetId) {
		// Built once, outside the loop, and shared by every lookup.
		List<CourseStatus> completed = Arrays.asList(CourseStatus.completedValues());
		try (PreparedStatement ps = connection.prepareStatement("SELECT status FROM transcripts WHERE transcript_id = ?")) {
			for (String id : entriesByTargetId.keySet()) {
				ps.setString(1, id);
				// Reset for each id, so an id with no row, or with a NULL status, is marked not
				// completed.
				boolean done = false;
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						int status = rs.getInt(1);
						// wasNull is needed because getInt reads NULL as 0, and 0 could be a
						// status code.
						done = !rs.wasNull() && completed.contains(CourseStatus.fromCode(status));
					}
				}
				for (TranscriptEntry entry : entriesByTargetId.get(id)) {
					entry.setTargetCompleted(Values.booleanToText(done));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether a course has that id or code. */
	public static boolean isCourse(Connection connection, String code) {
		// The one argument is matched against both id and code; true if either matches any row.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM courses WHERE course_id = ? OR code = ?")) {
			ps.setString(1, code);
			ps.setString(2, code);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the entries, listed under their course id, the item and learning ids of that course. */
	public void populate(final Multimap<String, com.lorlator.appl.course.Course2> entries) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT item_id, learning_id FROM courses WHERE course_id = ?")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					// Entries under an unknown course id keep their item and learning ids.
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
							item.itemId = rs.getString(1);
							item.learningId = rs.getString(2);
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The id of the learning module of that code (the id requests name it by); null where there is none. */
	public String toInternalId(final String moduleCode) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT module_id FROM learning_module WHERE code = ?")) {
			ps.setString(1, moduleCode);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
