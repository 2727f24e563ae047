/*
 * Sends reminder notices for an AssessmentParticipant and records each send. Each public method
 * fetches the message for its ReminderType and does nothing when that message is null or empty.
 * Otherwise it picks the recipients (the recipient id, the primary participant, the other
 * participants or a mix) and hands each user name to sendToAddress. That method builds
 * WorkflowSettings, sends them through the context, then writes a reminder row with ReminderDao on
 * the same connection.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.assessment.ReminderDao;
import com.lorlator.exception.ApiException2;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;

public class ReminderSender {

	public ReminderSender(Connection connection, ContextManager context) {
		this.connection = connection;
		this.context = context;
	}
	/**
	 * Goes to the primary participant only. The participant must have a PRIMARY entry, because
	 * getDetail is called on it directly.
	 */
	public void sendFinishedReminder(AssessmentParticipant participant) {
		String message = participant.getMessage(ReminderType.FINISHED_REMINDER);
		if(StringUtils.isNotEmpty(message)) {
			ReviewStatus primary = participant.getPrimaryParticipant();
			sendToAddress(connection, context, message, primary.getDetail(), participant, ReminderType.FINISHED_REMINDER);
		}
	
	}
	public void sendCompletionReminder(AssessmentParticipant participant) {
		String message = participant.getMessage(ReminderType.COMPLETION_REMINDER);
		if(StringUtils.isNotEmpty(message)) {
			sendToPrimaryReviewer(message, participant, ReminderType.COMPLETION_REMINDER);
		}
		
	}
	
	public void sendDeploymentReminder(AssessmentParticipant participant) {
		String message = participant.getMessage(ReminderType.DEPLOYMENT_REMINDER);
		if(StringUtils.isNotEmpty(message)) {
			sendToAllParties(connection, context, message, participant, ReminderType.DEPLOYMENT_REMINDER);
		}
		
	}
	/**
	 * Makes one send per peer, subordinate or additional manager, in list order.
	 */
	private void sendToParticipants(Connection conn, ContextManager context, String message, AssessmentParticipant assessmentParticipant, ReminderType reminderType) {
		for(ReviewStatus status: assessmentParticipant.getOtherParticipants()) {
			sendToAddress(conn, context, message, status.getDetail(), assessmentParticipant, reminderType);
		}
	}
	/**
	 * A blank or null user name is skipped, and nothing is sent or recorded for it. A failed send
	 * is logged as a warning and returns early, so no reminder row is written for that user.
	 */
	private void sendToAddress(Connection conn, ContextManager context, String message, String userName, AssessmentParticipant assessmentParticipant, ReminderType reminderType)  {
		if(StringUtils.isNotBlank(userName)) {
			AccessChecker accessChecker = AccessChecker.forUser(context, conn, userName);
			WorkflowSettings settings = new WorkflowSettings(message );
			settings.setUserId(userName);
			settings.setDepartment(accessChecker.getDepartment());
			settings.setWebsite(assessmentParticipant.getName());
			try {
				context.send(settings, conn);
			} catch(ApiException2 e) {
				BaseLogger.getDefaultLogger().log(LogLevel.WARNING, logPrefix + e.getMessage() + "");
				return;
			}
			
			// Updates the row when any participant is FINISHED and otherwise inserts one with a
			// count of 1. Failures here are rethrown, unlike send failures, which are only logged.
			ReminderDao rd = new ReminderDao(conn);
			if(assessmentParticipant.hasFinishedParticipant()) {
				try {
					rd.updateReminder(assessmentParticipant.getName(), userName, reminderType);
				} catch (ApiException2 e) {
					throw unwrapException(e);
				}
			} else {
				try {
					rd.insertReminder(assessmentParticipant.getName(), userName, reminderType, 1);
				} catch (ApiException2 e) {
					throw unwrapException(e);
				}
			}
		}
	}

	public void sendSignedOffReminder(AssessmentParticipant participant) {
		String message = participant.getMessage(ReminderType.SIGNED_OFF_REMINDER);
		if(StringUtils.isNotEmpty(message)) {
			sendToAllParties(connection, context, message, participant, ReminderType.SIGNED_OFF_REMINDER);
		}
		
	}
	public void sendAcceptedReminder(AssessmentParticipant participant) {
		String message = participant.getMessage(ReminderType.ACCEPTED_REMINDER);
		if(StringUtils.isNotEmpty(message)) {
			sendToAllParties(connection, context, message, participant, ReminderType.ACCEPTED_REMINDER);
		}
		
	}
	public void sendSelectReviewersReminder(AssessmentParticipant participant) {
		String message = participant.getMessage(ReminderType.SELECT_REVIEWERS_REMINDER);
		if(StringUtils.isNotEmpty(message)) {
			sendToRecipients(message, participant, ReminderType.SELECT_REVIEWERS_REMINDER);
		}
	}
	public void sendApproveReviewerReminder(AssessmentParticipant participant) {
		String message = participant.getMessage(ReminderType.APPROVE_REVIEWER_REMINDER);
		if(StringUtils.isNotEmpty(message)) {
			sendToPrimaryReviewer(message, participant, ReminderType.APPROVE_REVIEWER_REMINDER);
		}
	}
	/**
	 * Sends only to the recipient id held on the participant.
	 */
	private void sendToRecipients(String message, AssessmentParticipant assessmentParticipant, ReminderType reminderType) {
		sendToAddress(connection, context, message, assessmentParticipant.getRecipientId(), assessmentParticipant, reminderType);
	}
	private void sendToPrimaryReviewer(String message, AssessmentParticipant assessmentParticipant, ReminderType reminderType) {
		sendToAddress(connection, context, message, assessmentParticipant.getPrimaryParticipant().getDetail(), assessmentParticipant, reminderType);
	}

	/**
	 * Sends to the recipient id first, then the primary, then the others. A user found in two of
	 * these places is sent the notice and recorded once for each place.
	 */
	private void sendToAllParties(Connection conn, ContextManager context, String message,
			AssessmentParticipant assessmentParticipant, ReminderType reminderType) {
		sendToAddress(conn, context, message, assessmentParticipant.getRecipientId(), assessmentParticipant, reminderType);
		sendToAddress(conn, context, message, assessmentParticipant.getPrimaryParticipant().getDetail(), assessmentParticipant, reminderType);
		sendToParticipants(conn, context, message, assessmentParticipant, reminderType);
	}
	
	/**
	 * Returns the same exception object, so callers rethrow it as it is; it must be unchecked,
	 * since sendToAddress declares no throws.
	 */
	private static ApiException2 unwrapException(ApiException2 e) { return e; }

	private final Connection connection;
	private final ContextManager context;
	private static final String logPrefix = decode("");

	// Reverses the XOR masking of the stored constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: mask = 30; break;
			case 1: mask = 227; break;
			case 2: mask = 249; break;
			case 3: mask = 67; break;
			case 4: mask = 196; break;
			case 5: mask = 147; break;
			default: mask = 98; break;
			}
			chars[index] = (char) (chars[index] ^ (130 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
