/*
 * Reads and writes a content organization's objectives in table content_organization_objectives. A
 * zero-based position column holds each objective's place in the list. loadObjectives returns them
 * sorted by position, and insertObjectives adds rows in one batch without removing existing ones.
 */
package com.lorlator.appl.content;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The learning objectives of a content organization (table content_organization_objectives), in order.
 */
public final class ContentOrganizationObjectives {

	private ContentOrganizationObjectives() {
	}

	/**
	 * Returns an empty list rather than null when the organization has none; SQL errors surface as
	 * IllegalStateException.
	 */
	public static List<String> loadObjectives(Connection connection, String organizationId) {
		List<String> objectives = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT objective FROM content_organization_objectives WHERE organization_id = ? ORDER BY position")) {
			ps.setString(1, organizationId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					objectives.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The objectives of " + organizationId + " can't be read: " + e.getMessage(), e);
		}
		return objectives;
	}

	/** Gives the organization the objectives, signed as the given change. */
	public static void insertObjectives(Connection connection, String organizationId, List<String> objectives, SignatureContext signature) {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO content_organization_objectives (organization_id, position, objective, updated_by) VALUES (?, ?, ?, ?)")) {
			// Positions restart at zero on each call, so list index 2 is stored as position 2.
			int position = 0;
			for (String objective : objectives) {
				ps.setString(1, organizationId);
				ps.setInt(2, position++);
				ps.setString(3, objective);
				// A null signature leaves updated_by null.
				ps.setString(4, signature == null ? null : signature.getLastUpdatedByUid());
				ps.addBatch();
			}
			// All queued rows go to the database in this single batch call, after the loop.
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException("The objectives of " + organizationId + " can't be written: " + e.getMessage(), e);
		}
	}
}
