/*
 * Handles one editor request for a class's recommended resources. On a POST that names a resource,
 * it deletes that resource when the delete flag is set. Otherwise it inserts the resource or,
 * where the key already exists, overwrites its title, address and position. It then reads the
 * class's list through BrowseTransactionHelper.load and sets a page with a row and a delete form
 * for each resource, plus an empty form for adding one. Both forms post back to the current
 * address with the class id.
 */
package com.lorlator.appl.catalog.recommend;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The editor of a class's recommended resources: a posted resource is saved (title, address,
 * order) or, with "delete", removed; then the class's recommendations are shown with the form
 * that adds one.
 */
public class RecommendationEditorView {

	public void render(RecommendationEditorContext editor) {
		TransactionContext context = editor.getContext();
		String sessionId = editor.getSessionId();
		String resourceId = editor.getResourceId();
		// A GET, or a POST whose resource id is blank after trimming, only shows the list.
		if (context.isPost() && !resourceId.isEmpty()) {
			Connection connection = context.getConnection();
			try {
				if (context.getBooleanParameter("delete")) {
					try (PreparedStatement delete = connection.prepareStatement(
							"DELETE FROM class_resource_recommendations WHERE session_id = ? AND resource_id = ?")) {
						delete.setString(1, sessionId);
						delete.setString(2, resourceId);
						delete.executeUpdate();
					}
				} else {
					try (PreparedStatement save = connection.prepareStatement("INSERT INTO class_resource_recommendations"
							+ " (session_id, resource_id, title, url, position) VALUES (?, ?, ?, ?, ?)"
							+ " ON DUPLICATE KEY UPDATE title = VALUES(title), url = VALUES(url), position = VALUES(position)")) {
						save.setString(1, sessionId);
						save.setString(2, resourceId);
						// The title defaults to the resource id and the address to empty. The
						// position is read as a float and cast, so 2.7 is stored as 2.
						save.setString(3, context.getStringParameter("title", resourceId));
						save.setString(4, context.getStringParameter("url", ""));
						save.setInt(5, (int) context.getFloatParameter("position", 0));
						save.executeUpdate();
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException("The recommendation " + resourceId + " can't be saved", e);
			}
		}
		// The list is read after the write, so the page shows it as the write left it.
		final List<String[]> resources = BrowseTransactionHelper.load(context, sessionId);
		// The class id is escaped once and reused in every hidden sessionId field.
		final String session = StringEscapeUtils.escapeHtml4(sessionId);
		context.setView(new BasePage() {
			@Override
			protected void formatBody(ViewContext page) {
				StringBuilder html = page.getPageBuffer();
				html.append("<table class=\"recommendedResources\">\n");
				// The title and address cells are HTML-escaped, and a null address is shown as
				// empty.
				for (String[] resource : resources) {
					html.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(resource[1])).append("</td><td>")
							.append(StringEscapeUtils.escapeHtml4(resource[2] == null ? "" : resource[2])).append("</td><td>")
							.append("<form method=\"post\" action=\"\"><input type=\"hidden\" name=\"sessionId\" value=\"").append(session)
							.append("\"><input type=\"hidden\" name=\"resourceId\" value=\"").append(StringEscapeUtils.escapeHtml4(resource[0]))
							.append("\"><button name=\"delete\" value=\"true\">").append(page.getBundle().getEscapedString("delete"))
							.append("</button></form></td></tr>\n");
				}
				html.append("</table>\n<form method=\"post\" action=\"\"><input type=\"hidden\" name=\"sessionId\" value=\"")
						.append(session).append("\">");
				for (String field : new String[] { "resourceId", "title", "url" }) {
					html.append("<label>").append(page.getBundle().getEscapedString(field)).append(" <input type=\"text\" name=\"")
							.append(field).append("\"></label>");
				}
				html.append("<input type=\"submit\" value=\"").append(page.getBundle().getEscapedString("save")).append("\"></form>\n");
			}
		});
	}
}
