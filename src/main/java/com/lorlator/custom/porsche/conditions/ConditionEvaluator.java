/*
 * FETCH_HISTORY reads one participant's certification changes for the context's user id, builds
 * one JSON object per change, and passes the array to json, which wraps it as the response
 * content; ConditionTerm uses json too.
 */
package com.lorlator.custom.porsche.conditions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlator.custom.porsche.tx.performancereview.PorscheZPTChangeHistoryContext;
import com.lorlator.net.Content;
import com.lorlator.net.ContentTypes2;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.mail.internet.ContentType;

/**
 * The actions on the change history of a participant's certifications.
 */
public enum ConditionEvaluator {

	/** Sends the changes made to the participant's certifications, the latest first, as JSON. */
	FETCH_HISTORY {
		@Override
		public void run(PorscheZPTChangeHistoryContext history) throws SQLException {
			TransactionContext context = history.getContext();
			JsonArray changes = new JsonArray();
			// The LEFT JOIN keeps changes whose certification has no row in certifications; their
			// label is SQL NULL, which addProperty stores as JSON null. Ties on changed_on fall
			// back to certification id, so the order is repeatable.
			try (PreparedStatement statement = context.getConnection().prepareStatement(
					"SELECT h.certification_id, c.label, h.status, h.changed_on, h.changed_by"
							+ " FROM porsche_certification_history h LEFT JOIN certifications c ON c.certification_id = h.certification_id"
							+ " WHERE h.user_id = ? ORDER BY h.changed_on DESC, h.certification_id")) {
				statement.setString(1, history.getUserId());
				try (ResultSet rows = statement.executeQuery()) {
					while (rows.next()) {
						JsonObject change = new JsonObject();
						// getInt returns 0 for a NULL certification_id.
						change.addProperty("certificationId", rows.getInt(1));
						change.addProperty("label", rows.getString(2));
						change.addProperty("status", rows.getString(3));
						// String.valueOf turns a null timestamp into the text "null", not a JSON
						// null as label gets.
						change.addProperty("changedOn", String.valueOf(rows.getTimestamp(4)));
						change.addProperty("changedBy", rows.getString(5));
						changes.add(change);
					}
				}
			}
			context.setContent(json(changes));
		}
	};

	public abstract void run(PorscheZPTChangeHistoryContext history) throws SQLException;

	/** The given JSON value as the body of an answer. */
	public static Content json(final Object value) {
		return new Content() {
			@Override
			public ContentType getContentType() {
				return ContentTypes2.json();
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				// The value is serialized only when written, so changes made to it after json
				// returns still appear; the stream is left open for the caller.
				out.write(value.toString().getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}
