package com.lorlator.aicc.model.runtime.data;

import com.lorlator.aicc.model.status.AttemptStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The AICC tracking data of a transcript entry: its item record (table transcript_items) and the
 * lesson status recorded there.
 */
public class AiccData {

	private final String recordId;
	private final AttemptStatus status;

	public AiccData(final String recordId, final AttemptStatus status) {
		this.recordId = recordId;
		this.status = status;
	}

	/** The item record of that key, or null where there is none. */
	public static AiccData load(final Connection connection, final String recordId) {
		// A null key returns null without a query.
		if (recordId == null) {
			return null;
		}
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT lesson_status FROM transcript_items WHERE record_id = ?")) {
			ps.setString(1, recordId);
			try (ResultSet rs = ps.executeQuery()) {
				// A row whose status is empty or unknown still loads, as not attempted. Having no
				// row gives null.
				return rs.next() ? new AiccData(recordId, AttemptStatus.parse(rs.getString(1))) : null;
			}
		} catch (SQLException e) {
			// SQL failures become unchecked exceptions that name the record.
			throw new IllegalStateException("The item record " + recordId + " can't be read: " + e.getMessage(), e);
		}
	}

	public String getRecordId() {
		return recordId;
	}

	public AttemptStatus getStatus() {
		return status;
	}
}
