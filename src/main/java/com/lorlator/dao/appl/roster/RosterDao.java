package com.lorlator.dao.appl.roster;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.quiz.RosterEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The roster of a course offering: its enrollment entries (transcripts) with their learners.
 */
public final class RosterDao {

	private static final String FIND_ENTRIES = "SELECT t.transcript_id, t.user_id, u.login_name, u.first_name,"
			+ " u.last_name, t.status, t.notes, t.comments FROM transcripts t JOIN users u ON u.user_id = t.user_id"
			+ " WHERE t.course_id = ? AND (? = '' OR t.session_id = ?) ORDER BY u.last_name, u.first_name";

	private RosterDao() {
	}

	/**
	 * The entries of the offering, by learner name; with a session given, those of that session.
	 * The settings text the pages pass (review or grading settings) does not narrow the list.
	 */
	public static List<RosterEntry> findEntries(Connection connection, String offeringId, String sessionId,
			String settings) {
		// Null becomes "" so that it means all sessions. A bound null would make both tests
		// unknown and return no rows.
		final String session = sessionId == null ? "" : sessionId;
		final List<RosterEntry> entries = new ArrayList<RosterEntry>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_ENTRIES)) {
			ps.setString(1, offeringId);
			ps.setString(2, session);
			ps.setString(3, session);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Column 6 is a numeric code turned into a CourseStatus.
					entries.add(new RosterEntry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
							rs.getString(5), CourseStatus.fromCode(rs.getInt(6)), rs.getString(7), rs.getString(8)));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return entries;
	}
}
