package com.lorlator.dao.appl.assessment.exam;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The assessment rows (table tests) as the assessment's own code reads and updates them apart from its full
 * record: the access codes in use and the total of points.
 */
public class ExamDao {

	private final Connection connection;

	public ExamDao(Connection connection) {
		this.connection = connection;
	}

	/** Whether an assessment has that access code already. */
	public boolean codeExists(String code) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM tests WHERE random_code = ?")) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				// True on the first matching row, whatever the number of rows.
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the assessment's total of points, signed by the given context. */
	public void updateTotal(float total, String assessmentId, SignatureContext signature) {
		// Nothing changes when no assessment has that id, and that isn't reported. The signature
		// must not be null here.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE tests SET max_score = ?, updated_by = ?, updated_at = ? WHERE test_id = ?")) {
			// The total is stored as a float, so fractional points are kept.
			ps.setFloat(1, total);
			ps.setString(2, signature.getLastUpdatedByUid());
			ps.setTimestamp(3, signature.getLastUpdatedDate());
			ps.setString(4, assessmentId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
