package com.lorlator.mail;

import java.sql.Connection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the application's notification mails through the SMTP server named by the JVM's
 * {@code mail.smtp.*} settings.
 */
public class LogContext {

	private static final Logger LOG = LoggerFactory.getLogger(LogContext.class);

	private final Session session;

	public LogContext() {
		// The JVM's properties act as defaults, so mail.smtp.* settings given with -D reach the
		// session.
		this(Session.getInstance(new Properties(System.getProperties())));
	}

	public LogContext(final Session session) {
		this.session = session;
	}

	/**
	 * Sends a plain-text mail. A failure is logged; the caller's work goes on.
	 *
	 * @param connection the caller's connection (the mail itself does not use it)
	 * @param from the sender's address
	 * @param to the recipients' addresses
	 * @param cc the addresses copied
	 * @param subject the subject line
	 * @param body the text
	 * @param locale the language of the text
	 * @return whether the mail was handed to the server
	 */
	public boolean send(final Connection connection, final String from, final List<String> to, final List<String> cc,
			final String subject, final String body, final Locale locale) {
		try {
			final MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, addresses(to));
			message.setRecipients(Message.RecipientType.CC, addresses(cc));
			// The charset is given explicitly so that non-ASCII subjects and text are encoded as
			// UTF-8.
			message.setSubject(subject, "UTF-8");
			message.setText(body, "UTF-8");
			// With no locale the mail carries no Content-Language header.
			if (locale != null) {
				message.setContentLanguage(new String[] { locale.toLanguageTag() });
			}
			Transport.send(message);
			return true;
		} catch (final MessagingException e) {
			// Only MessagingException is caught, which includes a malformed address
			// (AddressException); the exception goes last so the logger prints its stack trace.
			LOG.error("Mail to {} not sent: {}", to, subject, e);
			return false;
		}
	}

	private static InternetAddress[] addresses(final List<String> list) throws AddressException {
		// A null list gives an empty array instead of an error.
		final InternetAddress[] result = new InternetAddress[list == null ? 0 : list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new InternetAddress(list.get(i));
		}
		return result;
	}
}
