package com.lorlator.dao.competency;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.appl.kind.Kind;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Brings the records that depend on records of a kind up to date when these change.
 */
public class RecordUpdater {

	private final Connection connection;

	public RecordUpdater(Connection connection) {
		this.connection = connection;
	}

	/** Records that the records depending on the given records of the kind are to be brought up to date. */
	public void update(Kind kind, Collection<String> codes) {
		// One statement is prepared for every code. The 'record' updater tag and the database's
		// NOW() are fixed in the SQL; only kind and code are bound.
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO record_changes (updater, record_kind, record_code, changed_at) VALUES ('record', ?, ?, NOW())")) {
			for (String code : codes) {
				// The kind is stored by its enum constant name, so renaming a constant changes
				// what is written.
				ps.setString(1, kind.name());
				ps.setString(2, code);
				ps.addBatch();
			}
			// With no codes the batch is empty and no row is inserted.
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the given statement on the records that depend on the records it names, with its values. */
	public void update(String sql, ParameterBuilder params) {
		// The values are built at call time. The first argument is the label QueryRunner gets for
		// this call.
		QueryRunner.update("RecordUpdater.update", connection, sql, params.build());
	}
}
