/*
 * Builds the values an awarded certification's detail view shows. Fixed fields from the
 * certificate and the award go into the attribute map first. Then three queries on the borrowed
 * connection add the learner's name, the award's own recorded values and, when a certificate is
 * known, its ordered objectives. The certificate is set once at construction and reused by each
 * load call.
 */
package com.lorlator.appl.certification;

import com.lorlator.appl.transcriptdelivery.ReportDefinition;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Loads the values the details of an awarded certification show: those of the certificate and the award,
 * the learner's name, the values recorded with the award (certificate_award_values) and the objectives of
 * the certificate (certificate_objectives).
 */
public class AwardDataLoader {

	private static final String SELECT_LEARNER = "SELECT first_name, last_name FROM users WHERE user_id = ?";

	private static final String SELECT_VALUES = "SELECT attribute, attribute_value FROM certificate_award_values "
			+ "WHERE assignment_id = ?";

	private static final String SELECT_OBJECTIVES = "SELECT objective FROM certificate_objectives "
			+ "WHERE certificate_id = ? ORDER BY position";

	private final CertificateData certificate;

	public AwardDataLoader(CertificateData certificate) {
		this.certificate = certificate;
	}

	/**
	 * The values of the given award of the learner record, as the viewing user sees them.
	 */
	public ReportDefinition load(ContextManager contextManager, Connection connection, String learnerId,
			AssignmentInfo assignment, User viewer) {
		ReportDefinition values = ReportDefinition.create();
		Map<String, String> attributes = values.getAttributes();
		// Without a certificate definition the award's own title stands in, and issuedBy is put as
		// null.
		attributes.put("certificateTitle", certificate == null ? assignment.getTitle() : certificate.getTitle());
		attributes.put("issuedBy", certificate == null ? null : certificate.getIssuedBy());
		attributes.put("issuedOn", assignment.getIssuedOn() == null ? null : assignment.getIssuedOn().toString());
		attributes.put("expirationDate", assignment.getExpirationDate() == null ? null : assignment.getExpirationDate().toString());
		attributes.put("comments", assignment.getComments());
		attributes.put("userId", assignment.getUserId());
		try {
			try (PreparedStatement ps = connection.prepareStatement(SELECT_LEARNER)) {
				ps.setString(1, assignment.getUserId());
				try (ResultSet rs = ps.executeQuery()) {
					// Only the first matching user row is read; with no row the name attributes
					// are never put.
					if (rs.next()) {
						attributes.put("firstName", rs.getString(1));
						attributes.put("lastName", rs.getString(2));
					}
				}
			}
			try (PreparedStatement ps = connection.prepareStatement(SELECT_VALUES)) {
				ps.setString(1, assignment.getId());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// Recorded values are put after the fixed ones, so one named like
						// certificateTitle or firstName replaces the value set above.
						attributes.put(rs.getString(1), rs.getString(2));
					}
				}
			}
			if (certificate != null) {
				try (PreparedStatement ps = connection.prepareStatement(SELECT_OBJECTIVES)) {
					ps.setString(1, certificate.getId());
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							// Objectives go, in position order, to the list of names rather than
							// to the attribute map.
							values.getNames().add(rs.getString(1));
						}
					}
				}
			}
		} catch (SQLException e) {
			// Any SQL failure ends the whole load as an unchecked exception carrying the award id;
			// no partly filled result is returned.
			throw new IllegalStateException("The values of award " + assignment.getId() + " can't be read", e);
		}
		return values;
	}
}
