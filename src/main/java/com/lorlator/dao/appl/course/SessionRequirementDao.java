/*
 * Reads and writes session_requirements rows keyed by learning object id and session code. The
 * static load method maps each row to a SessionRequirement. insert uses the connection given at
 * construction, stamps each row with the signature's user and date, and skips requirements flagged
 * deleted. Both methods wrap SQLException in IllegalStateException, keeping its message.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.enrollment.SessionRequirement;
import com.lorlator.appl.esignature.ESignature2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The courses a session requires (table session_requirements), keyed by the learning object and
 * the session code.
 */
public class SessionRequirementDao {

	private final Connection connection;

	public SessionRequirementDao(Connection connection) {
		this.connection = connection;
	}

	/** The stored requirements of the session of the learning object. */
	public static List<SessionRequirement> load(Connection connection, String learningObjectId, String sessionCode) {
		List<SessionRequirement> requirements = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT course_id, item_id, enrollment_id, credit_type, credits, mandatory, waitlisted"
						+ " FROM session_requirements WHERE learning_object_id = ? AND session_code = ?")) {
			ps.setString(1, learningObjectId);
			ps.setString(2, sessionCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					SessionRequirement requirement = new SessionRequirement();
					// The two key fields come from the arguments rather than the row, since the
					// query filters on exactly these values.
					requirement.setLearningObjectId(learningObjectId);
					requirement.setSessionCode(sessionCode);
					requirement.setCourseId(rs.getString(1));
					requirement.setItemId(rs.getString(2));
					requirement.setEnrollmentId(rs.getString(3));
					requirement.setCreditType(rs.getString(4));
					// Under JDBC, a NULL credits value reads as 0 and NULL flags read as false.
					requirement.setCredits(rs.getFloat(5));
					requirement.setMandatory(rs.getBoolean(6));
					requirement.setWaitlisted(rs.getBoolean(7));
					requirements.add(requirement);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return requirements;
	}

	/**
	 * Stores the requirements of the session of the learning object; requirements marked deleted are
	 * left out. The signature names who made the change.
	 */
	public void insert(String learningObjectId, String sessionCode, List<SessionRequirement> requirements,
			ESignature2 signature) {
		// One statement is reused for every requirement, with its parameters overwritten on each
		// pass. Rows are written one at a time, so a failure partway through leaves earlier rows
		// written unless the connection's transaction is rolled back.
		try (PreparedStatement insert = connection.prepareStatement(
				"INSERT INTO session_requirements (learning_object_id, session_code, course_id, item_id,"
						+ " enrollment_id, credit_type, credits, mandatory, waitlisted, updated_by, updated_at)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			for (SessionRequirement requirement : requirements) {
				// Skipping deleted entries means an empty or all-deleted list writes nothing.
				// insert only adds rows and never removes existing ones.
				if (requirement.isDeleted()) {
					continue;
				}
				insert.setString(1, learningObjectId);
				insert.setString(2, sessionCode);
				insert.setString(3, requirement.getCourseId());
				insert.setString(4, requirement.getItemId());
				insert.setString(5, requirement.getEnrollmentId());
				insert.setString(6, requirement.getCreditType());
				insert.setFloat(7, requirement.getCredits());
				insert.setBoolean(8, requirement.isMandatory());
				insert.setBoolean(9, requirement.isWaitlisted());
				// All rows written by one call share the signature's user and timestamp.
				insert.setString(10, signature.getLastUpdatedByUid());
				insert.setTimestamp(11, signature.getLastUpdatedDate());
				insert.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
