/*
 * Writes sequencing definitions as rows of sequencing_definitions, each pairing a sequencing id
 * with its definition text, through a connection the caller supplies; the DAO never closes that
 * connection.
 */
package com.lorlator.navigation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Keeps the sequencing definitions written for a content revision (table sequencing_definitions).
 */
public class SequencingDao {

	private final Connection connection;

	public SequencingDao(Connection connection) {
		this.connection = connection;
	}

	public void insert(String sequencingId, String xml) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO sequencing_definitions (sequencing_id, definition) VALUES (?, ?)")) {
			ps.setString(1, sequencingId);
			ps.setString(2, xml);
			// Whether the row is committed here depends on the connection's own auto-commit
			// setting; the statement itself is closed by the try block.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The sequencing " + sequencingId + " can't be written: " + e.getMessage(), e);
		}
	}
}
