package com.lorlator.dao.appl.notification;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the notification (email) templates (table email_templates).
 */
public class NotificationTemplateDao {

	private final Connection connection;

	public NotificationTemplateDao(Connection connection) {
		this.connection = connection;
	}

	/** Whether the template of the given id exists. */
	public boolean exists(String id) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM email_templates WHERE template_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) yields one row. Any count above zero, including duplicates, means the
				// template exists.
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
