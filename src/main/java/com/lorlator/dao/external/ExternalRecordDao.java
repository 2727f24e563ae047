/*
 * Reads a user's external training records from external_training_record, filtered by an optional
 * start-date range and newest first, and maps each row to an ExternalTranscriptRecord through
 * read. The connection is the only state kept.
 */
package com.lorlator.dao.external;

import com.lorlator.appl.transcript.ExternalTranscriptRecord;
import com.lorlator.appl.transcript.MeasureUnit;
import com.lorlator.core.ContextManager;
import com.lorlator.training.transcript.ApprovalStatus;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The training records users took outside the application (the external_training_record table).
 */
public class ExternalRecordDao {

	/**
	 * Each bound is used twice, once for the IS NULL test and once for the comparison, so a null
	 * bound drops that side of the filter; ties in start_date fall back to record_id.
	 */
	private static final String FIND_RECORDS = "SELECT record_id, label, description, subject, program_level, start_date, "
			+ "end_date, credits, unit_code, kind_code, status, approval_status, issuer, active "
			+ "FROM external_training_record WHERE user_id = ? "
			+ "AND (? IS NULL OR start_date >= ?) AND (? IS NULL OR start_date <= ?) ORDER BY start_date DESC, record_id";

	private final Connection connection;

	/** Reads over the connection; the records are the same in every context. */
	public ExternalRecordDao(final Connection connection, final ContextManager context) {
		this.connection = connection;
	}

	/**
	 * The external records of the user that started within the range (open sides take any date), latest first.
	 */
	public List<ExternalTranscriptRecord> findRecords(final String userId, final Range<Timestamp> range) throws SQLException {
		final Timestamp from = range.start.orNull();
		final Timestamp to = range.end.orNull();
		final List<ExternalTranscriptRecord> records = new ArrayList<ExternalTranscriptRecord>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_RECORDS)) {
			ps.setString(1, userId);
			// Example: a null from with to set to a date leaves only start_date <= to, so every
			// record starting up to that date is returned.
			ps.setTimestamp(2, from);
			ps.setTimestamp(3, from);
			ps.setTimestamp(4, to);
			ps.setTimestamp(5, to);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					records.add(read(rs));
				}
			}
		}
		return records;
	}

	private static ExternalTranscriptRecord read(final ResultSet rs) throws SQLException {
		final ExternalTranscriptRecord record = new ExternalTranscriptRecord();
		record.setIdentifier(rs.getString("record_id"));
		record.setLabel(rs.getString("label"));
		record.setDescription(rs.getString("description"));
		record.setSubject(rs.getString("subject"));
		record.setLevel(rs.getString("program_level"));
		record.setStartDate(rs.getTimestamp("start_date"));
		record.setEndDate(rs.getTimestamp("end_date"));
		// getFloat gives 0 for a NULL credits value.
		record.setCredits(rs.getFloat("credits"));
		final String unitCode = rs.getString("unit_code");
		// Every unit is checked, so the last matching code wins; a code matching none, or a null
		// code, leaves the unit unset.
		for (final MeasureUnit unit : MeasureUnit.values()) {
			if (unit.code.equalsIgnoreCase(unitCode)) {
				record.setUnit(unit);
			}
		}
		record.setGrade(rs.getString("kind_code"));
		record.setStatus(rs.getString("status"));
		// The stored number indexes the constants by their declared order, 0 being the first; a
		// NULL reads as 0, and a number past the last constant throws
		// ArrayIndexOutOfBoundsException.
		record.setSource(ApprovalStatus.values()[rs.getInt("approval_status")]);
		record.setIssuer(rs.getString("issuer"));
		record.setActive(rs.getBoolean("active"));
		return record;
	}
}
