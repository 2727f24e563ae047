package com.lorlator.tx.emailtemplate;

import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.keyfunctions.QueryItem;
import com.lorlator.transaction.TransactionContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the roles an email template has versions for (table email_template_roles), by role id.
 */
final class DisplayEmailTemplate {

	private DisplayEmailTemplate() {
	}

	/** The roles of the template being edited; none for a new template. */
	static List<QueryItem> loadEntries(TransactionContext context, Permission permission) throws SQLException {
		List<QueryItem> entries = new ArrayList<QueryItem>();
		// A template without a model or without an id is new and has no roles yet, so no query
		// runs.
		if (permission.getModel() == null || permission.getModel().getId() == null) {
			return entries;
		}
		try (PreparedStatement ps = context.getConnection()
				.prepareStatement("SELECT role_id, label FROM email_template_roles WHERE template_id = ? ORDER BY role_id")) {
			ps.setString(1, permission.getModel().getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The role id is read as an int, although the template id is bound as text.
					entries.add(new QueryItem(rs.getInt(1), rs.getString(2)));
				}
			}
		}
		return entries;
	}
}
