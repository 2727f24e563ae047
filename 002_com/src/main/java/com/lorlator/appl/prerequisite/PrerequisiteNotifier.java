/*
 * Sends a prerequisite notification about a course, built from a template loaded for an action
 * learning id and action type. sendNotification picks the admin or learner route by comparing the
 * action type with SPECIAL_ACTION. Both routes feed sendToRecipients, which fills a
 * TargetListPanel with the template's sender, subject, reply-to and HTML body, sets immediate
 * email and inbox delivery, and hands the panel to the user session.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.config.TargetListPanel;
import com.lorlator.core.UserSession;
import com.lorlator.format.TitleFormat;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.TitleArgs;
import com.lorlator.view.catalog.NotificationTemplate;
import com.lorlator.view.catalog.NotificationTemplateLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PrerequisiteNotifier 
{
	/**
	 * actionLearningId is parsed with Integer.valueOf, so a null or non-numeric value throws
	 * NumberFormatException before anything is sent. A null actionType takes the learner route.
	 */
	public static void sendNotification(MessageBundle messages,  UserSession userSession, Course course, String actionLearningId, String actionType) {
		NotificationTemplate messageFormat = NotificationTemplateLoader.load(messages, Integer.valueOf(actionLearningId).intValue(), actionType);
		List<String> learners = new ArrayList<String>();
		if (SPECIAL_ACTION.equals(actionType)) {
			sendToAdmins(userSession, messageFormat, course.getTitle(), course.getCode(), learners);
		} else {
			sendToLearners(userSession, messageFormat, course.getTitle(), course.getCode(), learners);
		}
	}

	private static void sendToLearners(UserSession userSession, NotificationTemplate messageFormat, String courseTitle, String courseCode, Collection<String> learners) {
		sendToRecipients(userSession, messageFormat, courseTitle, courseCode, learners, new ArrayList<NavItem>());
	}

	private static void sendToRecipients(UserSession userSession, NotificationTemplate messageFormat, String courseTitle, String courseCode, Collection<String> recipients, Collection<NavItem> recipientTypes) {
		TargetListPanel panel = new TargetListPanel(messageFormat.getTemplateId());
		panel.setSender(messageFormat.getSender());
		panel.setSubject(messageFormat.getSubject());
		panel.setReplyTo(messageFormat.getReplyTo());
		panel.setHtml(true);
		panel.clearRecipients();
		panel.addRecipients(recipients);
		panel.setSendEmail(true);
		panel.setSendToInbox(true);
		panel.setImmediate(true);
		// Only the admin route supplies recipient types (HOME); the learner route passes an empty
		// list, so no types are set.
		if (recipientTypes != null && !recipientTypes.isEmpty()) {
			panel.setRecipientTypes(recipientTypes);
		}
		String title = TitleFormat.TITLE_FORMAT.format(new TitleArgs(courseTitle, courseCode));
		// The formatted course title fills placeholder {0} of the template body, and MessageFormat
		// treats single quotes in the pattern as escapes.
		panel.setBody(MessageFormat.format(messageFormat.getBodyPattern(), title));
		userSession.send(panel, messageFormat.getTemplateId());
	}

	private static void sendToAdmins(UserSession userSession, NotificationTemplate messageFormat, String courseTitle, String courseCode, Collection<String> learners) {
		sendToRecipients(userSession, messageFormat, courseTitle, courseCode, learners, Arrays.asList(new NavItem[] { NavItem.HOME }));
	}

	/**
	 * Assigned once in the static initializer below; sendNotification compares actionType to it
	 * with equals.
	 */
	private static final String SPECIAL_ACTION;
	// the action type is stored XOR-encoded
	static {
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
			case 0:
				key = 97;
				break;
			case 1:
				key = 194;
				break;
			case 2:
				key = 230;
				break;
			case 3:
				key = 162;
				break;
			case 4:
				key = 109;
				break;
			case 5:
				key = 25;
				break;
			default:
				key = 124;
				break;
			}
			chars[index] = (char) (chars[index] ^ (75 ^ key));
		}
		SPECIAL_ACTION = new String(chars).intern();
	}
}
