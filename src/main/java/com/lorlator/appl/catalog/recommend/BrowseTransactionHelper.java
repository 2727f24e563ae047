package com.lorlator.appl.catalog.recommend;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The browsing of the resources recommended for a class: the class the request names
 * ("sessionId") and the view that lists its recommendations.
 */
public class BrowseTransactionHelper {

	/** The request parameter that names the class. */
	public static final String SESSION_PARAMETER = "sessionId";

	private final TransactionContext context;

	public BrowseTransactionHelper(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	public String getSessionId() {
		// A request without the parameter gives the empty string, not null.
		return context.getStringParameter(SESSION_PARAMETER, "");
	}

	public BrowseView getView() {
		// Each call returns a new view; views keep no state.
		return new BrowseView();
	}

	/** The recommendations of a class: title and address of each, in their order. */
	static List<String[]> load(TransactionContext context, String sessionId) {
		List<String[]> resources = new ArrayList<>();
		// Ties in position fall back to the title. A class with no rows gives an empty list.
		try (PreparedStatement select = context.getConnection().prepareStatement("SELECT resource_id, title, url"
				+ " FROM class_resource_recommendations WHERE session_id = ? ORDER BY position, title")) {
			select.setString(1, sessionId);
			try (ResultSet rows = select.executeQuery()) {
				while (rows.next()) {
					resources.add(new String[] { rows.getString(1), rows.getString(2), rows.getString(3) });
				}
			}
		} catch (SQLException e) {
			// The class id goes into the message, so a failure shows which class it was.
			throw new IllegalStateException("The recommendations of class " + sessionId + " can't be read", e);
		}
		return resources;
	}

	/**
	 * Shows the recommendations of the helper's class as a list of links.
	 */
	public static class BrowseView {

		public void render(BrowseTransactionHelper helper) {
			// The rows are read when render runs. formatBody only writes what was read then.
			final List<String[]> resources = load(helper.getContext(), helper.getSessionId());
			helper.getContext().setView(new BasePage() {
				@Override
				protected void formatBody(ViewContext context) {
					StringBuilder page = context.getPageBuffer();
					page.append("<ul class=\"recommendedResources\">\n");
					for (String[] resource : resources) {
						// A NULL address is written as an empty href instead of the text "null"
						// that appending a null reference gives.
						page.append("<li><a href=\"").append(StringEscapeUtils.escapeHtml4(resource[2] == null ? "" : resource[2]))
								.append("\">").append(StringEscapeUtils.escapeHtml4(resource[1])).append("</a></li>\n");
					}
					page.append("</ul>\n");
				}
			});
		}
	}
}
