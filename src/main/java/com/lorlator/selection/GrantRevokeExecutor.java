package com.lorlator.selection;

import com.lorlator.appl.action.GrantAction;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Revokes grants of competencies: each is marked revoked (table competency_grants). In batch mode
 * the grants of a call go to the database in one batch.
 */
public class GrantRevokeExecutor {

	private static final String REVOKE_SQL = "UPDATE competency_grants SET revoked = TRUE WHERE grant_id = ?";

	private final Connection connection;
	private boolean batchMode;

	/**
	 * The connection stays the caller's: only the statements are closed here.
	 */
	public GrantRevokeExecutor(Connection connection, ContextManager context) {
		this.connection = connection;
	}

	public GrantRevokeExecutor setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
		return this;
	}

	/** Does the action to the given grants. */
	public void apply(List<GrantEntry> grants, GrantAction action) {
		// Any action other than REVOKE does nothing.
		if (action == GrantAction.REVOKE) {
			execute(grants);
		}
	}

	/** Revokes the given grants. */
	public void execute(List<GrantEntry> grants) {
		try (PreparedStatement ps = connection.prepareStatement(REVOKE_SQL)) {
			for (GrantEntry grant : grants) {
				ps.setString(1, grant.getId());
				// Without batch mode each grant is updated as it comes, so a failure partway
				// leaves the earlier grants revoked unless the caller's transaction undoes them.
				// In batch mode nothing is sent until executeBatch.
				if (batchMode) {
					ps.addBatch();
				} else {
					ps.executeUpdate();
				}
			}
			if (batchMode) {
				ps.executeBatch();
			}
		} catch (SQLException e) {
			// The SQLException is wrapped so that callers do not have to declare it.
			throw new IllegalStateException(e);
		}
	}
}
