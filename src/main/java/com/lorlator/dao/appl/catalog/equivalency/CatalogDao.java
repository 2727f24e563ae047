/*
 * Writes the e-signature of a change onto one equivalency rule: the updater's uid, the timestamp,
 * the legal name and the meaning, all read from the ESignatureHelper. Only the row with the given
 * rule id is updated. If no row matches, nothing changes and no error is raised.
 */
package com.lorlator.dao.appl.catalog.equivalency;

import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The equivalency rules of the catalog.
 */
public class CatalogDao {

	private final ContextManager contextManager;
	private final Connection connection;

	public CatalogDao(final ContextManager contextManager, final Connection connection) {
		this.contextManager = contextManager;
		this.connection = connection;
	}

	/** Records the signed change of the rule: who changed it, when, and the meaning given. */
	public void updateRules(final String ruleId, final ESignatureHelper signature) {
		// Nothing is committed here, so whether the change is kept depends on the connection's
		// auto-commit mode or on the caller's transaction.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE equivalency_rules SET last_updated_by = ?, last_updated_date = ?, "
				+ "updater_legal_name = ?, update_meaning = ? WHERE rule_id = ?")) {
			ps.setString(1, signature.getLastUpdatedByUid());
			ps.setTimestamp(2, signature.getLastUpdatedDate());
			ps.setString(3, signature.getUpdaterLegalName());
			ps.setString(4, signature.getUpdateMeaning());
			ps.setString(5, ruleId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
