/*
 * A single respond call handles each decision. It first builds a JSON answer holding the area and
 * the enrollment id. It then writes the decision only if the request is still pending, and finally
 * reads back the status the request now has. The update and the read use the same connection. All
 * outcomes except a database failure return a JSON answer, not an exception.
 */
package com.lorlator.tx.helper;

import com.google.gson.JsonObject;
import com.lorlator.appl.AppArea;
import com.lorlator.net.ContentTypes2;
import com.lorlator.net.JsonResponse;
import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.mail.internet.ContentType;

/**
 * Answers an approver's decision on a user's enrollment request in a program module: the request
 * named by the "enrollmentId" parameter, while it waits, is approved ("approve" true) or declined,
 * with the approver and the time; the answer is the request's status as JSON, or an error.
 */
public class ContextResponder {

	public static final String ENROLLMENT_PARAMETER = "enrollmentId";
	public static final String APPROVE_PARAMETER = "approve";

	public JsonResponse respond(TransactionContext context, AppArea area) throws IOException {
		String enrollmentId = context.getStringParameter(ENROLLMENT_PARAMETER, "");
		String status = context.getBooleanParameter(APPROVE_PARAMETER) ? "APPROVED" : "DECLINED";
		JsonObject answer = new JsonObject();
		answer.addProperty("area", area.name());
		answer.addProperty(ENROLLMENT_PARAMETER, enrollmentId);
		// An unauthenticated caller gets an error answer with the area and id but no status, and
		// nothing is written.
		if (!context.isAuthenticated()) {
			answer.addProperty("error", "notAuthenticated");
			return json(answer);
		}
		// The PENDING condition lets the decision be written only once: a later decision on the
		// same request changes no row.
		try (PreparedStatement update = context.getConnection().prepareStatement("UPDATE program_module_enrollments"
				+ " SET status = ?, decided_by = ?, decided_on = NOW() WHERE enrollment_id = ? AND status = 'PENDING'")) {
			update.setString(1, status);
			update.setString(2, context.getUserSession().getUserId());
			update.setString(3, enrollmentId);
			// No row changed means the id is unknown or already decided; the error is added, but
			// the stored status is still read below.
			if (update.executeUpdate() == 0) {
				answer.addProperty("error", "notPending");
			}
			try (PreparedStatement select = context.getConnection().prepareStatement(
					"SELECT status FROM program_module_enrollments WHERE enrollment_id = ?")) {
				select.setString(1, enrollmentId);
				try (ResultSet rows = select.executeQuery()) {
					// For example, approving twice answers APPROVED first, then notPending with
					// status APPROVED; an unknown id gives a null status.
					answer.addProperty("status", rows.next() ? rows.getString(1) : null);
				}
			}
		} catch (SQLException e) {
			// Database failures reach the caller as an IOException and not as an answer.
			throw new IOException(e);
		}
		return json(answer);
	}

	private static JsonResponse json(final JsonObject value) {
		return new JsonResponse() {
			@Override
			public ContentType getContentType() {
				return ContentTypes2.json();
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				// The answer is written as UTF-8 bytes, matching the JSON content type above.
				out.write(value.toString().getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}
