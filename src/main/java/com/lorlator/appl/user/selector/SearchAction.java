/*
 * Answers user-selector requests with JSON. Each constant implements perform: it reads the term
 * from the request, queries the database through the request context's connection and sets the
 * context's content to a JSON array. SEARCH is the only constant; json and nonNull are helpers
 * shared by the constants.
 */
package com.lorlator.appl.user.selector;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlator.net.Content;
import com.lorlator.net.ContentTypes2;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.mail.internet.ContentType;

/**
 * The actions of the user selector; each answers its request with JSON.
 */
public enum SearchAction {

	/** The open accounts whose login, first or last name starts with the typed text. */
	SEARCH {
		@Override
		public void perform(final SearchRequest request) throws SQLException {
			// Backslash is doubled first, so the backslashes added before % and _ are not doubled
			// again. The trailing % then makes this a prefix match. Example: a_b becomes a\_b%. An
			// empty term becomes just %, which matches every open account up to the limit.
			final String prefix = request.getTerm().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			final JsonArray users = new JsonArray();
			try (PreparedStatement statement = request.getContext().getConnection().prepareStatement(
					"SELECT user_id, login_name, first_name, last_name FROM users WHERE closed = 0"
							+ " AND (login_name LIKE ? OR first_name LIKE ? OR last_name LIKE ?)"
							+ " ORDER BY last_name, first_name, user_id LIMIT " + MAX_RESULTS)) {
				statement.setString(1, prefix);
				statement.setString(2, prefix);
				statement.setString(3, prefix);
				try (ResultSet rows = statement.executeQuery()) {
					while (rows.next()) {
						final JsonObject user = new JsonObject();
						user.addProperty("id", rows.getString(1));
						user.addProperty("login", rows.getString(2));
						// Null names become empty, and trim drops the joining space when one part
						// is missing. Example: first null, last Lee gives "Lee".
						user.addProperty("name", (nonNull(rows.getString(3)) + " " + nonNull(rows.getString(4))).trim());
						users.add(user);
					}
				}
			}
			// Runs only after the rows and statement are closed; an SQLException leaves the
			// content unset.
			request.getContext().setContent(json(users));
		}
	};

	/** The most users one search answers with. */
	private static final int MAX_RESULTS = 50;

	public abstract void perform(SearchRequest request) throws SQLException;

	private static Content json(final JsonArray value) {
		return new Content() {
			@Override
			public ContentType getContentType() {
				return ContentTypes2.json();
			}

			@Override
			public void writeTo(final OutputStream out) throws IOException {
				out.write(value.toString().getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	private static String nonNull(final String value) {
		return value == null ? "" : value;
	}
}
