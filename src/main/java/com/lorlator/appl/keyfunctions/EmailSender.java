package com.lorlator.appl.keyfunctions;

import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.user.User;
import com.lorlator.attachment.ReportAttachment;
import com.lorlator.core.ContextManager;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a mail with its attachments to the given users and the message's own addresses, through
 * the SMTP server named by the JVM's {@code mail.smtp.*} settings.
 */
public class EmailSender {

	private static final Logger LOG = LoggerFactory.getLogger(EmailSender.class);

	private final EmailMessage message;

	public EmailSender(EmailMessage message) {
		this.message = message;
	}

	/**
	 * Sends the mail from the sender (address and name) to the users' addresses and the message's
	 * addresses, copied to the given addresses and the workflow's approvers; the arguments fill
	 * the text's placeholders ({0}, ...). A failure is logged.
	 *
	 * @return whether the mail was handed to the mail server
	 */
	public boolean send(Connection connection, ContextManager contextManager, List<ReportAttachment> attachments, String senderAddress,
			String senderName, ApprovalWorkflow workflow, List<String> cc, List<String> userIds, Object[] args) {
		List<String> to = new ArrayList<String>();
		// A user who does not load, or has no address, is skipped without notice.
		for (String userId : userIds) {
			User user = User.load(contextManager, connection, userId);
			if (user != null && user.getEmail() != null && !user.getEmail().isEmpty()) {
				to.add(user.getEmail());
			}
		}
		if (message.getAddress() != null) {
			// Addresses are split on commas and semicolons, and blank pieces are dropped; "a;;b"
			// gives the two addresses a and b.
			for (String address : message.getAddress().split("[,;]")) {
				if (!address.trim().isEmpty()) {
					to.add(address.trim());
				}
			}
		}
		List<String> copies = new ArrayList<String>();
		if (cc != null) {
			copies.addAll(cc);
		}
		if (workflow != null) {
			copies.addAll(workflow.getApproverAddresses());
		}
		// Copies alone never make a mail. Without any TO address nothing is sent and false is
		// returned, even if cc or the approvers have addresses.
		if (to.isEmpty()) {
			return false;
		}
		try {
			// The JVM's properties serve as defaults, so each send reads the current mail.smtp.*
			// settings in a fresh session.
			MimeMessage mail = new MimeMessage(Session.getInstance(new Properties(System.getProperties())));
			// Only this constructor can throw UnsupportedEncodingException, and only when a sender
			// name is given.
			mail.setFrom(senderName == null || senderName.isEmpty() ? new InternetAddress(senderAddress) : new InternetAddress(senderAddress, senderName, "UTF-8"));
			mail.setRecipients(Message.RecipientType.TO, addresses(to));
			mail.setRecipients(Message.RecipientType.CC, addresses(copies));
			// The subject is the message's file name; with none it is empty.
			mail.setSubject(message.getFileName() == null ? "" : message.getFileName(), "UTF-8");
			MimeMultipart content = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			String body = message.getBody() == null ? "" : message.getBody();
			// Only with arguments does the body go through MessageFormat, where a single quote
			// starts quoted text: "it's {0}" comes out as "its {0}". Without arguments the body is
			// sent as written.
			text.setText(args == null || args.length == 0 ? body : MessageFormat.format(body, args), "UTF-8");
			content.addBodyPart(text);
			for (ReportAttachment attachment : attachments) {
				MimeBodyPart part = new MimeBodyPart();
				// The file is read here. An unreadable file ends in the IOException branch, and
				// nothing is sent.
				part.attachFile(attachment.getFile());
				part.setFileName(attachment.getName());
				content.addBodyPart(part);
			}
			mail.setContent(content);
			Transport.send(mail);
			return true;
		} catch (MessagingException | UnsupportedEncodingException e) {
			LOG.error("Mail to {} not sent", to, e);
			return false;
		} catch (java.io.IOException e) {
			LOG.error("Attachment of the mail to {} not readable", to, e);
			return false;
		}
	}

	/**
	 * The number of users an email template goes to: with the scope "domain" the users of the template's domain
	 * (organization), otherwise the users it names, each once; the option "excludeSelf" leaves out the user
	 * editing the template.
	 */
	public static long countRecipients(Connection connection, Permission template, String scope, String options) throws java.sql.SQLException {
		// Options are split on commas with surrounding spaces, and "excludeSelf" must match
		// exactly, case included.
		boolean excludeSelf = options != null && java.util.Arrays.asList(options.split("\\s*,\\s*")).contains("excludeSelf");
		if ("domain".equals(scope)) {
			// The second parameter exists only with excludeSelf, which is why it is set only then.
			String sql = "SELECT COUNT(*) FROM users WHERE organization_id = ?" + (excludeSelf ? " AND user_id <> ?" : "");
			try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
				ps.setString(1, template.getDomainId());
				if (excludeSelf) {
					ps.setString(2, template.getAssignmentId());
				}
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					return rs.next() ? rs.getLong(1) : 0L;
				}
			}
		}
		// A set, so a user named twice counts once; the user editing the template is left out only
		// with excludeSelf.
		java.util.Set<String> ids = new java.util.HashSet<String>();
		for (UserEntry entry : template.getEntries()) {
			if (!(excludeSelf && entry.getId().equals(template.getAssignmentId()))) {
				ids.add(entry.getId());
			}
		}
		return ids.size();
	}

	private static InternetAddress[] addresses(List<String> list) throws MessagingException {
		InternetAddress[] result = new InternetAddress[list.size()];
		for (int i = 0; i < result.length; i++) {
			// A malformed address throws here, and then the whole mail fails rather than that
			// address alone.
			result[i] = new InternetAddress(list.get(i));
		}
		return result;
	}
}
