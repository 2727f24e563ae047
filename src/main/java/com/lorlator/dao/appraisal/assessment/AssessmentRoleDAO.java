package com.lorlator.dao.appraisal.assessment;

import com.lorlator.appl.catalog.assessment.AssessmentRole;
import com.lorlator.tx.catalog.assessment.AppraiserType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the roles of the types of assessment (table assessment_roles).
 */
public final class AssessmentRoleDAO {

	/**
	 * Holds only static methods and is not instantiated.
	 */
	private AssessmentRoleDAO() {
	}

	/** The roles of the type of assessment, in the order of their items. */
	public static List<AssessmentRole> findByType(final Connection connection, final String type) {
		final List<AssessmentRole> roles = new ArrayList<AssessmentRole>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT item_id, appraiser_type FROM assessment_roles WHERE assessment_type = ? ORDER BY item_id")) {
			ps.setString(1, type);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Each stored appraiser_type must be accepted by AppraiserType.valueOf. A
					// runtime exception from it is not caught by the SQLException handler and ends
					// the read.
					roles.add(new AssessmentRole(rs.getString(1), AppraiserType.valueOf(rs.getString(2))));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return roles;
	}
}
