package com.lorlator.appl.item.mapping;

import com.lorlator.appl.course.CourseStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The state an assessor's assessment of a participant is in (table item_mappings): its status and
 * the date it reached it.
 */
public class ItemMapping {

	private final CourseStatus status;
	private final Timestamp date;

	public ItemMapping(final CourseStatus status, final Timestamp date) {
		this.status = status;
		this.date = date;
	}

	/** The mapping of that id; null where there is none. */
	public static ItemMapping load(final Connection connection, final String id) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT status, mapping_date FROM item_mappings WHERE mapping_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read. The status code goes through
				// CourseStatus.fromCode, and a NULL mapping_date gives a null date.
				return rs.next() ? new ItemMapping(CourseStatus.fromCode(rs.getInt(1)), rs.getTimestamp(2)) : null;
			}
		} catch (SQLException e) {
			// A database failure becomes unchecked, so a null return always means no row and never
			// a failed query.
			throw new IllegalStateException(e);
		}
	}

	public CourseStatus getStatus() {
		return status;
	}

	public Timestamp getDate() {
		return date;
	}
}
