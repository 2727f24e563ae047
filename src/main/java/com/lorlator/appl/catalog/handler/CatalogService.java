package com.lorlator.appl.catalog.handler;

import com.lorlator.transaction.TransactionContext;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Carries out the edits of the transcript statuses that a request posts: a status is saved (added,
 * or its label, order and completion changed) or, with "delete", removed; then the list is shown.
 */
public class CatalogService {

	public void process(CatalogRequest request) throws IOException, SQLException {
		TransactionContext context = request.getContext();
		// A missing or blank code means no edit, but the list is still shown.
		String code = context.getStringParameter("statusCode", "").trim();
		if (context.isPost() && !code.isEmpty()) {
			Connection connection = context.getConnection();
			if (context.getBooleanParameter("delete")) {
				try (PreparedStatement delete = connection.prepareStatement("DELETE FROM transcript_statuses WHERE status_code = ?")) {
					delete.setString(1, code);
					delete.executeUpdate();
				}
			} else {
				// Saving a code that already exists updates its label, position and completion in
				// place instead of failing on the duplicate key.
				try (PreparedStatement save = connection.prepareStatement("INSERT INTO transcript_statuses (status_code, label, position, completed)"
						+ " VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE label = VALUES(label), position = VALUES(position), completed = VALUES(completed)")) {
					save.setString(1, code);
					// A status posted without a label takes its code as label.
					save.setString(2, context.getStringParameter("label", code));
					// The cast cuts a fractional position toward zero, so 2.9 is stored as 2 and
					// -1.5 as -1.
					save.setInt(3, (int) context.getFloatParameter("position", 0));
					save.setBoolean(4, context.getBooleanParameter("completed"));
					save.executeUpdate();
				}
			}
		}
		// The list is shown after every request, whether or not anything was edited.
		RuleAction.LIST.apply(request);
	}
}
