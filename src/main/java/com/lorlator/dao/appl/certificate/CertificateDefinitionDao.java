/*
 * Reads one certificate definition by id into a CertificateData: its id, title, issuer, whether
 * the award link is on, and the grace period in days. An unknown id yields null, and a NULL grace
 * period is read by getInt as 0. SQL errors become an IllegalStateException that names the id.
 */
package com.lorlator.dao.appl.certificate;

import com.lorlator.appl.certification.CertificateData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the definitions of the certificates (table certificate_definitions).
 */
public final class CertificateDefinitionDao {

	private static final String FIND_BY_ID = "SELECT certificate_id, title, issued_by, award_link_enabled, grace_period_days "
			+ "FROM certificate_definitions WHERE certificate_id = ?";

	private CertificateDefinitionDao() {
	}

	/** The certificate of the given id, or null when there is none. */
	public static CertificateData findById(Connection connection, String certificateId) {
		try (PreparedStatement ps = connection.prepareStatement(FIND_BY_ID)) {
			ps.setString(1, certificateId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new CertificateData(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4), rs.getInt(5)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The certificate " + certificateId + " can't be read", e);
		}
	}
}
