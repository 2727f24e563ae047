package com.lorlator.dao.appl.template;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The widget page templates given to groups (table group_widget_templates).
 */
public class TemplateDao {

	private final ContextManager contextManager;

	private final Connection connection;

	public TemplateDao(final ContextManager contextManager, final Connection connection) {
		this.contextManager = contextManager;
		this.connection = connection;
	}

	/** The template given to the group of the given id; its template id is null where the group has none. */
	public GroupTemplate findFor(final String groupId) throws SQLException {
		// An SQLException is passed to the caller, not wrapped.
		try (PreparedStatement statement = connection
				.prepareStatement("SELECT template_id FROM group_widget_templates WHERE group_id = ?")) {
			statement.setString(1, groupId);
			try (ResultSet rs = statement.executeQuery()) {
				// Never returns null. Where the group has no row, the template id is null. Where
				// it has several, only the first row read is used, and the query sets no order.
				return new GroupTemplate(rs.next() ? rs.getString(1) : null);
			}
		}
	}

	/** The widget page template a group is given. */
	public static final class GroupTemplate {
		private final String templateId;

		GroupTemplate(final String templateId) {
			this.templateId = templateId;
		}

		public String getTemplateId() {
			return templateId;
		}
	}
}
