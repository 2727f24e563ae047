/*
 * Sends reminder emails for a ReviewRequest and records each one that is sent. Each public method
 * looks up the request's message for one ReminderType and does nothing when that message is null
 * or empty. Otherwise it picks the recipients: the primary participant, the address held in the
 * request's note, or the note, the primary and every active participant. It hands each recipient
 * to sendToParticipant, which builds an EmailTemplate with that recipient's access level, sends it
 * through the ContextManager and writes a ReminderDao record. A failed send is logged and skipped,
 * while a failed record is rethrown.
 */
package com.lorlator.appl.assessment.review;

import java.sql.Connection;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import com.lorlator.appl.email.EmailTemplate;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.assessment.ReminderDao;
import com.lorlator.error.AppException;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

public class ReminderSender {

	private final Connection connection;
	private final ContextManager mailer;

	public ReminderSender(Connection connection, ContextManager mailer) {
		this.connection = connection;
		this.mailer = mailer;
	}

	public void sendApproveReviewerReminder(ReviewRequest request) {
		String message = request.getMessage(ReminderType.APPROVE_REVIEWER_REMINDER);
		try {
			if (StringUtils.isNotEmpty(message)) {
				sendToPrimary(message, request, ReminderType.APPROVE_REVIEWER_REMINDER);
			}
		} catch (AppException e) {
			throw wrapException(e);
		}
	}

	/**
	 * The only recipient is whatever address the request's note holds.
	 */
	public void sendSelectReviewersReminder(ReviewRequest request) {
		String message = request.getMessage(ReminderType.SELECT_REVIEWERS_REMINDER);
		try {
			if (StringUtils.isNotEmpty(message)) {
				sendToReviewees(message, request, ReminderType.SELECT_REVIEWERS_REMINDER);
			}
		} catch (AppException e) {
			throw wrapException(e);
		}
	}

	public void sendAcceptedReminder(ReviewRequest request) {
		String message = request.getMessage(ReminderType.ACCEPTED_REMINDER);
		try {
			if (StringUtils.isNotEmpty(message)) {
				sendToAllParties(connection, mailer, message, request, ReminderType.ACCEPTED_REMINDER);
			}
		} catch (AppException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Reads the primary participant directly, so the request must have one or getEmail throws;
	 * unlike the other senders it has no try block.
	 */
	public void sendFinishedReminder(ReviewRequest request) {
		String message = request.getMessage(ReminderType.FINISHED_REMINDER);
		if (StringUtils.isNotEmpty(message)) {
			Participant participant = request.getPrimaryParticipant();
			sendToParticipant(connection, mailer, message, participant.getEmail(), request,
					ReminderType.FINISHED_REMINDER);
		}
	}

	public void sendSignedOffReminder(ReviewRequest request) {
		String message = request.getMessage(ReminderType.SIGNED_OFF_REMINDER);
		try {
			if (StringUtils.isNotEmpty(message)) {
				sendToAllParties(connection, mailer, message, request, ReminderType.SIGNED_OFF_REMINDER);
			}
		} catch (AppException e) {
			throw wrapException(e);
		}
	}

	public void sendDeploymentReminder(ReviewRequest request) {
		String message = request.getMessage(ReminderType.DEPLOYMENT_REMINDER);
		try {
			if (StringUtils.isNotEmpty(message)) {
				sendToAllParties(connection, mailer, message, request, ReminderType.DEPLOYMENT_REMINDER);
			}
		} catch (AppException e) {
			throw wrapException(e);
		}
	}

	public void sendCompletionReminder(ReviewRequest request) {
		String message = request.getMessage(ReminderType.COMPLETION_REMINDER);
		try {
			if (StringUtils.isNotEmpty(message)) {
				sendToPrimary(message, request, ReminderType.COMPLETION_REMINDER);
			}
		} catch (AppException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Sends to the note address, then the primary participant, then each active participant;
	 * someone who appears in more than one of these gets one email per appearance. Requires a
	 * primary participant.
	 */
	private void sendToAllParties(Connection connection, ContextManager mailer, String message, ReviewRequest request,
			ReminderType reminderType) {
		sendToParticipant(connection, mailer, message, request.getNote(), request, reminderType);
		sendToParticipant(connection, mailer, message, request.getPrimaryParticipant().getEmail(), request,
				reminderType);
		sendToParticipants(connection, mailer, message, request, reminderType);
	}

	/**
	 * getPrimaryParticipant returns null when no participant has the PRIMARY role, and the
	 * getEmail call then throws.
	 */
	private void sendToPrimary(String message, ReviewRequest request, ReminderType reminderType) {
		sendToParticipant(connection, mailer, message, request.getPrimaryParticipant().getEmail(), request,
				reminderType);
	}

	private void sendToReviewees(String message, ReviewRequest request, ReminderType reminderType) {
		sendToParticipant(connection, mailer, message, request.getNote(), request, reminderType);
	}

	/**
	 * Returns the exception it is given unchanged, so every rethrow keeps the original
	 * AppException and its message.
	 */
	private static AppException wrapException(AppException e) {
		return e;
	}

	/**
	 * Walks the filtered list from getActiveParticipants, so inactive participants are never
	 * emailed here.
	 */
	private void sendToParticipants(Connection connection, ContextManager mailer, String message, ReviewRequest request,
			ReminderType reminderType) {
		boolean live = ReviewRequest.isLive();
		Iterator<Participant> it = request.getActiveParticipants().iterator();
		while (it.hasNext()) {
			Participant participant = it.next();
			sendToParticipant(connection, mailer, message, participant.getEmail(), request, reminderType);
			if (!live)
				break;
		}
	}

	private void sendToParticipant(Connection connection, ContextManager mailer, String message, String email,
			ReviewRequest request, ReminderType reminderType) {
		boolean live = ReviewRequest.isLive();
		// A null or blank address is skipped: nothing is sent or recorded for it.
		if (StringUtils.isNotBlank(email)) {
			// The access level is looked up for each recipient address before the template is
			// filled.
			AccessEvaluator accessEvaluator = AccessEvaluator.create(mailer, connection, email);
			EmailTemplate emailTemplate = new EmailTemplate(message);
			emailTemplate.setRecipient(email);
			emailTemplate.setAccessLevel(accessEvaluator.getAccessLevel());
			emailTemplate.setReviewTitle(request.getTitle());

			// If the send fails, a WARNING is logged and the method returns, so no reminder record
			// is written for that address; the caller still goes on to its remaining recipients.
			try {
				mailer.send(emailTemplate, connection);
			} catch (AppException e) {
				AbstractLogger.getLogger().log(LogLevel.WARNING, logPrefix + e.getMessage() + "");
				return;
			}

			ReminderDao reminderDao = new ReminderDao(connection);
			try {
				// When any participant has finished, the three-argument record is written, and in
				// live mode that ends the method; otherwise the four-argument record with 1
				// follows. With no finished participant, only the four-argument record is written.
				if (request.hasFinishedParticipant()) {
					reminderDao.recordReminder(request.getTitle(), email, reminderType);
					if (live)
						return;
				}
				reminderDao.recordReminder(request.getTitle(), email, reminderType, 1);
			} catch (AppException ex) {
				throw wrapException(ex);
			}

		}
	}

	private static final String logPrefix;
	static {
		String obfuscatedPrefix = "";
		char[] chars = obfuscatedPrefix.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 44 ^ (i % 7 == 0 ? 229 : (i % 7 == 1 ? 12 : (i % 7 == 2 ? 160 : (i % 7 == 3 ? 9 : (i % 7 == 4 ? 181 : (i % 7 == 5 ? 85 : 230)))))));
		}
		logPrefix = new String(chars).intern();
	}
}
