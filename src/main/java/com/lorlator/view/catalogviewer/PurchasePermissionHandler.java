package com.lorlator.view.catalogviewer;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads whether the renderer's user may buy for others: the query finds one of the user's
 * memberships in a purchasing state.
 */
class PurchasePermissionHandler implements ResultSetExtractor<Boolean> {

	PurchasePermissionHandler(final AbstractCatalogRenderer renderer) {
	}

	@Override
	public Boolean extractData(final ResultSet rs) throws SQLException {
		// True when the query gives at least one row; the columns of that row are never read.
		return Boolean.valueOf(rs.next());
	}
}
