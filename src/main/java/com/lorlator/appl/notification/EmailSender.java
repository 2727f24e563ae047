package com.lorlator.appl.notification;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.mail.LogContext;
import com.lorlator.util.MessageBundle;

import java.io.File;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Sends a notification mail to the user whose access the checker stands for. Its subject and text
 * are the bundle's messages "<template>.subject" and "<template>.body", the latter a pattern given
 * the session, the module and the requesting user.
 */
public class EmailSender {

	private final WorkflowSettings settings;
	/**
	 * False until setEnabled(true), so a new sender sends nothing.
	 */
	private boolean enabled;

	public EmailSender(WorkflowSettings settings) {
		this.settings = settings;
	}

	public EmailSender setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	/**
	 * Sends the mail, unless this sender is off, mail is switched off or the user has no address.
	 *
	 * @return whether the mail was handed to the mail server
	 */
	public boolean send(Connection connection, ContextManager context, List<File> attachments,
			ContextSettings.MailConfig mailConfig, MessageBundle messages, AccessChecker access, Locale locale) {
		User user = access.getUser();
		// Any of these returns false with no mail: the sender is off, mail is off in the settings,
		// there is no user, or the address is null or empty.
		if (!enabled || context.getSettings().getMailSettings().isMailDisabled() || user == null
				|| user.getEmail() == null || user.getEmail().isEmpty()) {
			return false;
		}
		String template = settings.getName();
		String subject = messages.getText(template + ".subject");
		// The pattern gets the settings' email as {0}, family name as {1} and department as {2}.
		String body = MessageFormat.format(messages.getText(template + ".body"), settings.getEmail(),
				settings.getFamilyName(), settings.getDepartment());
		// Goes to the user's address alone, with an empty second list; with no locale given, the
		// bundle's locale is used.
		return new LogContext().send(connection, mailConfig.getSenderAddress(), Collections.singletonList(user.getEmail()),
				Collections.<String>emptyList(), subject, body, locale != null ? locale : messages.getLocale());
	}
}
