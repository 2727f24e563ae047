package com.lorlator.dao.appl.certification;

import com.lorlator.custom.porsche.transcript.validation.ValidationStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the learners' certification records (table certification_records) over the connection it
 * is given.
 */
public class CertificationDao {

	private final Connection connection;

	public CertificationDao(Connection connection) {
		this.connection = connection;
	}

	/** The ids of the certification records of the given validation status, in order. */
	public List<Integer> findIds(ValidationStatus status) {
		List<Integer> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT record_id FROM certification_records WHERE status = ? ORDER BY record_id")) {
			// The column is compared with the enum constant's name, so renaming a ValidationStatus
			// constant stops its rows from matching; a null status throws.
			ps.setString(1, status.name());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The certification records can't be read", e);
		}
		// Empty when no record has the status; never null.
		return ids;
	}
}
