/*
 * Lists each distinct assessment_type found in assessment_roles, in ascending order, as an
 * AssessmentModule built from the type's name. A SQLException becomes an IllegalStateException.
 */
package com.lorlator.dao.appraisal.assessment;

import com.lorlator.appl.catalog.assessment.AssessmentModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the types of assessment that have roles (table assessment_roles).
 */
public class AssessmentTypeDAO {

	private final Connection connection;

	public AssessmentTypeDAO(final Connection connection) {
		this.connection = connection;
	}

	public List<AssessmentModule> findAll() {
		final List<AssessmentModule> types = new ArrayList<AssessmentModule>();
		// The result set is a second resource of the same try, so it closes before the statement;
		// no rows gives an empty list.
		try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT assessment_type FROM assessment_roles ORDER BY assessment_type");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				types.add(new AssessmentModule(rs.getString(1)));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return types;
	}
}
