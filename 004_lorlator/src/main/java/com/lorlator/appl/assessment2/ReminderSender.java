/*
 * Sends assessment reminders by notification and records each send through ReminderDao. Every
 * public method reads the template text for its ReminderKind from the record and does nothing when
 * that text is null or empty. Otherwise it routes to recipients. The finished, completion and
 * approve-reviewer kinds go to the primary participant. Select-reviewers goes to the user id held
 * in the record's note. Deployment, signed-off and accepted go to the note user, the primary
 * participant and every active participant. All sends go through sendToRecipient, which sends
 * first and records afterwards.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.appl.contact.ContactInfo;
import com.lorlator.appl.display2.NotificationContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.assessment.ReminderDao;
import com.lorlator.error.AppException;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;

public class ReminderSender {
	private final Connection connection;
	private final ContextManager contextManager;
	private static final String logPrefix = "".intern();

	public ReminderSender(Connection conn, ContextManager contextManager) {
		connection = conn;
		this.contextManager = contextManager;
	}

	/**
	 * Unlike the other senders this one has no catch block; a record without a primary participant
	 * makes getFeedback throw NullPointerException.
	 */
	public void sendFinishedReminder(AssessmentRecord assessmentRecord) {
		String template = assessmentRecord.getReminder(ReminderKind.FINISHED_REMINDER);
		if (StringUtils.isNotEmpty(template)) {
			ParticipantStatus primary = assessmentRecord.getPrimaryParticipant();
			sendToRecipient(connection, contextManager, template, primary.getFeedback(), assessmentRecord, ReminderKind.FINISHED_REMINDER);
		}
	}

	public void sendCompletionReminder(AssessmentRecord assessmentRecord) {
		String template = assessmentRecord.getReminder(ReminderKind.COMPLETION_REMINDER);
		try {
			if (StringUtils.isNotEmpty(template))
				sendToPrimary(template, assessmentRecord, ReminderKind.COMPLETION_REMINDER);
		} catch (AppException e) {
			// Rethrowing an AppException from a method with no throws clause means AppException is
			// unchecked, so callers see failures in recording reminders.
			throw unwrap(e);
		}
	}

	public void sendDeploymentReminder(AssessmentRecord assessmentRecord) {
		String template = assessmentRecord.getReminder(ReminderKind.DEPLOYMENT_REMINDER);
		try {
			if (StringUtils.isNotEmpty(template))
				sendToAllParties(connection, contextManager, template, assessmentRecord, ReminderKind.DEPLOYMENT_REMINDER);
		} catch (AppException e) {
			throw unwrap(e);
		}
	}

	/**
	 * Each active participant gets its own notification and record; with the guard set only the
	 * first active participant is reached.
	 */
	private void sendToParticipants(Connection connection, ContextManager contextManager, String template, AssessmentRecord assessmentRecord, ReminderKind reminderKind) {
		ViewContext[] guardItems = AssessmentRecord.getGuardItems();

		for(ParticipantStatus participant : assessmentRecord.getActiveParticipants()) {
			sendToRecipient(connection, contextManager, template, participant.getFeedback(), assessmentRecord, reminderKind);
			if (guardItems != null) {
				break;
			}
		}

	}

	/**
	 * A blank or null user id skips the recipient silently. A send failure is logged as a warning
	 * and returns before anything is recorded, so an unsent reminder leaves no record. Recording
	 * uses the three-argument form when the record has a finished participant, otherwise the form
	 * with a trailing 1; with the guard set both are called. A recording failure propagates.
	 */
	private void sendToRecipient(Connection connection, ContextManager contextManager, String template, String userId, AssessmentRecord assessmentRecord, ReminderKind reminderKind) {
		ViewContext[] guardItems = AssessmentRecord.getGuardItems();
		if (StringUtils.isNotBlank(userId)) {
			ContactInfo recipient = ContactInfo.load(contextManager, connection, userId);
			NotificationContext notification = new NotificationContext(template);
			notification.setSubject(userId);
			notification.setGreeting(recipient.getGreeting());
			notification.setScope(assessmentRecord.getTitle());

			try {
				contextManager.sendNotification(notification, connection);
			} catch (AppException e) {
				LoggerFactory.getLogger().log(LogLevel.WARNING, logPrefix + e.getMessage() + "");
				return;
			}

			// Created only after a successful send, so no database write happens for failed
			// notifications.
			ReminderDao reminderDao = new ReminderDao(connection);

			try {
				if (assessmentRecord.hasFinishedParticipant()) {
					reminderDao.recordReminder(assessmentRecord.getTitle(), userId, reminderKind);
					if (guardItems == null) {
						return;
					}
				}

				reminderDao.recordReminder(assessmentRecord.getTitle(), userId, reminderKind, 1);
			} catch (AppException e) {
				throw unwrap(e);
			}
		}

	}

	public void sendSignedOffReminder(AssessmentRecord assessmentRecord) {
		String template = assessmentRecord.getReminder(ReminderKind.SIGNED_OFF_REMINDER);
		try {
			if (StringUtils.isNotEmpty(template))
				sendToAllParties(connection, contextManager, template, assessmentRecord, ReminderKind.SIGNED_OFF_REMINDER);
		} catch (AppException e) {
			throw unwrap(e);
		}
	}

	public void sendAcceptedReminder(AssessmentRecord assessmentRecord) {
		String template = assessmentRecord.getReminder(ReminderKind.ACCEPTED_REMINDER);
		try {
			if (StringUtils.isNotEmpty(template))
				sendToAllParties(connection, contextManager, template, assessmentRecord, ReminderKind.ACCEPTED_REMINDER);
		} catch (AppException e) {
			throw unwrap(e);
		}
	}

	public void sendSelectReviewersReminder(AssessmentRecord assessmentRecord) {
		String template = assessmentRecord.getReminder(ReminderKind.SELECT_REVIEWERS_REMINDER);
		try {
			if (StringUtils.isNotEmpty(template))
				sendToReviewers(template, assessmentRecord, ReminderKind.SELECT_REVIEWERS_REMINDER);
		} catch (AppException e) {
			throw unwrap(e);
		}
	}

	public void sendApproveReviewerReminder(AssessmentRecord assessmentRecord) {
		String template = assessmentRecord.getReminder(ReminderKind.APPROVE_REVIEWER_REMINDER);
		try {
			if (StringUtils.isNotEmpty(template))
				sendToPrimary(template, assessmentRecord, ReminderKind.APPROVE_REVIEWER_REMINDER);
		} catch (AppException e) {
			throw unwrap(e);
		}
	}

	private void sendToReviewers(String template, AssessmentRecord assessmentRecord, ReminderKind reminderKind) {
		// The recipient is the user id stored in the record's note, not a participant's feedback
		// id.
		sendToRecipient(connection, contextManager, template, assessmentRecord.getNote(), assessmentRecord, reminderKind);
	}

	private void sendToPrimary(String template, AssessmentRecord assessmentRecord, ReminderKind reminderKind) {
		sendToRecipient(connection, contextManager, template, assessmentRecord.getPrimaryParticipant().getFeedback(), assessmentRecord, reminderKind);
	}

	/**
	 * Duplicates are not removed: a user who is also the note user or the primary can be notified
	 * and recorded more than once for the same reminder.
	 */
	private void sendToAllParties(Connection connection, ContextManager contextManager, String template, AssessmentRecord assessmentRecord, ReminderKind reminderKind) {
		sendToRecipient(connection, contextManager, template, assessmentRecord.getNote(), assessmentRecord, reminderKind);
		sendToRecipient(connection, contextManager, template, assessmentRecord.getPrimaryParticipant().getFeedback(), assessmentRecord, reminderKind);
		sendToParticipants(connection, contextManager, template, assessmentRecord, reminderKind);
	}

	/**
	 * Returns the exception unchanged, so callers rethrow the original AppException.
	 */
	private static AppException unwrap(AppException e) {
		return e;
	}
}
