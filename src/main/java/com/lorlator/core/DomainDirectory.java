package com.lorlator.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The logical domains of the application (table logical_domain), looked up by id.
 */
public class DomainDirectory {

	private final ContextManager context;

	public DomainDirectory(ContextManager context) {
		this.context = context;
	}

	/** A logical domain: its id and name. */
	public static final class Domain {

		private final String id;
		private final String name;

		Domain(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		/** Its name; its id where it has none. */
		public String getDisplayName() {
			return name != null ? name : id;
		}
	}

	/** The domain of that id; one named by the id alone where the table has none. */
	public Domain find(String id) {
		final Connection connection = context.getConnection();
		try (PreparedStatement ps = connection.prepareStatement("SELECT name FROM logical_domain WHERE domain_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// A missing row still gives a Domain with a null name, so find never returns null
				// and the display name falls back to the id.
				return new Domain(id, rs.next() ? rs.getString(1) : null);
			}
		} catch (SQLException e) {
			// SQL errors are rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		} finally {
			// Released in finally, so the connection goes back even when the query fails.
			context.releaseConnection(connection);
		}
	}

	/**
	 * The name of the domain of that id, escaped for a page.
	 * @param withId whether its id follows the name, in brackets
	 */
	public String render(String id, boolean withId) {
		final Domain domain = find(id);
		final String text = withId ? domain.getDisplayName() + " (" + id + ")" : domain.getDisplayName();
		// Escaped after joining, so the bracketed id is escaped as well as the name.
		return StringEscapeUtils.escapeHtml4(text);
	}
}
