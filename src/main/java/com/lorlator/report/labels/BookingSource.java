package com.lorlator.report.labels;

import com.lorlator.appl.Enrollment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The columns of a course export read from the bookings of the module: how many users are enrolled
 * in its course (their transcripts of it).
 */
public enum BookingSource implements LabelSource<Enrollment, String> {

	ENROLLED_USERS("enrolledUsers") {
		@Override
		public String getValue(Connection connection, Enrollment module, NameCache names) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM transcripts WHERE course_id = ?")) {
				ps.setString(1, module.getCourseId());
				try (ResultSet rs = ps.executeQuery()) {
					// COUNT(*) returns one row even for a course with no transcripts, so the value
					// is "0" there. The 0 fallback only covers a driver that returns no row.
					return String.valueOf(rs.next() ? rs.getInt(1) : 0);
				}
			} catch (SQLException e) {
				// getValue declares no SQLException, so the failure is rethrown unchecked with the
				// cause kept.
				throw new IllegalStateException(e);
			}
		}
	};

	private final String header;

	/**
	 * The header is fixed per constant; a column is looked up by it.
	 */
	BookingSource(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return header;
	}

	/** The value of the column for the module; null for none. */
	public abstract String getValue(Connection connection, Enrollment module, NameCache names);
}
