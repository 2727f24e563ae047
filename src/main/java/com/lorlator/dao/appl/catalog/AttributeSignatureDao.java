/*
 * Replaces an enrollment's attribute values with one delete followed by one insert per value,
 * stamping each inserted row with the signature's updater, date, meaning and legal name. Both
 * statements run on the caller's connection, and this class neither commits nor rolls back, so
 * whether the delete and the inserts land together depends on the connection's transaction
 * setting.
 */
package com.lorlator.dao.appl.catalog;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Saves the additional attribute values given for an enrollment, with the electronic signature
 * they were given under (table enrollment_attribute_value).
 */
public class AttributeSignatureDao {

	private static final String DELETE = "DELETE FROM enrollment_attribute_value WHERE enrollment_id = ?";
	private static final String INSERT = "INSERT INTO enrollment_attribute_value (enrollment_id, attribute_id, attribute_value,"
			+ " last_updated_by, last_updated_date, update_meaning, updater_legal_name) VALUES (?, ?, ?, ?, ?, ?, ?)";

	private final Connection connection;

	public AttributeSignatureDao(Connection connection) {
		this.connection = connection;
	}

	/** Replaces the enrollment's attribute values by the given ones, by attribute id. */
	public void save(String enrollmentId, Map<String, String> values, SignatureContext signature) {
		try {
			// Deleting first means a key missing from the map loses its old value, and an empty
			// map leaves the enrollment with no values.
			try (PreparedStatement ps = connection.prepareStatement(DELETE)) {
				ps.setString(1, enrollmentId);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = connection.prepareStatement(INSERT)) {
				// One prepared statement serves every entry; all seven parameters are set again
				// before each execution.
				for (Map.Entry<String, String> value : values.entrySet()) {
					ps.setString(1, enrollmentId);
					ps.setString(2, value.getKey());
					ps.setString(3, value.getValue());
					// A null signature stores nulls in all four signature columns instead of
					// failing.
					ps.setString(4, signature == null ? null : signature.getLastUpdatedByUid());
					ps.setTimestamp(5, signature == null ? null : signature.getLastUpdatedDate());
					ps.setString(6, signature == null ? null : signature.getUpdateMeaning());
					ps.setString(7, signature == null ? null : signature.getUpdaterLegalName());
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			// A failure in the delete or in any insert is rethrown unchecked; rows written before
			// it are not undone here.
			throw new RuntimeException(e);
		}
	}
}
