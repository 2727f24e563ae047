package com.lorlator.report.store;

import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.permission.PermissionRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rights a user holds on the email templates (table email_template_rights): whether the user may create
 * templates and modify them. A user without a row holds none.
 */
public class ReportSaver {

	private final Permission template;
	private boolean create;
	private boolean modify;

	public ReportSaver(Permission template) {
		this.template = template;
	}

	/** Reads the user's rights. */
	public void load(Connection connection, String userId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT can_create, can_modify FROM email_template_rights WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// Both rights are reset before reading. Without the reset, loading a user who has
				// no row would keep the rights of the user loaded before.
				create = false;
				modify = false;
				if (rs.next()) {
					create = rs.getBoolean(1);
					modify = rs.getBoolean(2);
				}
			}
		}
	}

	/** The rights read: the templates may always be selected. */
	public PermissionRecord getSavedReports(Connection connection) {
		// Selecting is always granted. Create and modify are the values of the last load, and both
		// are false if load never ran.
		return new PermissionRecord(true, create, modify);
	}
}
