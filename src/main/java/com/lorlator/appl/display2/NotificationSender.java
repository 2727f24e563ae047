package com.lorlator.appl.display2;

import com.lorlator.appl.keyfunctions.EmailMessage;
import com.lorlator.appl.keyfunctions.EmailSender;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.attachment.ReportAttachment;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Sends a notification: the email template its context names (table email_templates), under the context's
 * subject where it has one, to the user the access filter is made for.
 */
public class NotificationSender {

	private final NotificationContext context;

	public NotificationSender(NotificationContext context) {
		this.context = context;
	}

	/**
	 * Sends the notification from the given sender; the arguments fill the text's placeholders.
	 *
	 * @return whether the mail was handed to the mail server
	 */
	public boolean send(Connection connection, ContextManager contextManager, List<ReportAttachment> attachments, String senderAddress,
			String senderName, AccessFilter filter, Object[] args) {
		// With no user to send to, nothing is read or sent, and the result is false.
		if (filter == null || filter.getUserId() == null) {
			return false;
		}
		String subject = null;
		String body = null;
		try (PreparedStatement ps = connection.prepareStatement("SELECT subject, body FROM email_templates WHERE template_id = ?")) {
			ps.setString(1, context.getKey());
			try (ResultSet rs = ps.executeQuery()) {
				// An unknown template id is no error: the notification is just not sent.
				if (!rs.next()) {
					return false;
				}
				subject = rs.getString(1);
				body = rs.getString(2);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The notification template " + context.getKey() + " can't be read", e);
		}
		EmailMessage message = new EmailMessage(null);
		// The subject goes in through setFileName, and the context's subject wins over the stored
		// one.
		message.setFileName(context.getSubject() != null ? context.getSubject() : subject);
		message.setBody(body);
		// Only the filter's user is addressed; the result is whatever EmailSender returns.
		return new EmailSender(message).send(connection, contextManager, attachments, senderAddress, senderName, null, null,
				Collections.singletonList(filter.getUserId()), args);
	}
}
