/*
 * Sends a course reminder built from a notification template chosen by message bundle, day count
 * and group id. For one particular group id, sendCourseReminder first sends a copy limited to the
 * root module mode and then, unless the global scan-all flag is set, also sends the plain message,
 * so that group can get two messages. Both paths go through composeAndSend, which fills a ListForm
 * from the template and a subject built from the course title and id, then hands it to the
 * session.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.core.UserSession;
import com.lorlator.form.ListForm;
import com.lorlator.format.TitleFormat;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.catalog.NotificationTemplate;
import com.lorlator.view.catalog.NotificationTemplates;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class NotificationSender {
	private static final String SPECIAL_MODE;
	
	public static void sendCourseReminder(final MessageBundle bundle, final UserSession session, final Course course, final String daysUntil, final String groupId) {
		// Integer.valueOf throws NumberFormatException when daysUntil is null or not a whole
		// number, before anything is sent.
		final NotificationTemplate view = NotificationTemplates.find(bundle, Integer.valueOf(daysUntil), groupId);
		
		final boolean scanAll = ValidationResult.isScanAll();
		// The recipient list starts empty and is passed unchanged to every message built here.
		final Collection<String> tos = new ArrayList <String> ();
		
		// Calling equals on the constant rather than on groupId means a null groupId just takes
		// the plain path.
		if (SPECIAL_MODE.equals(groupId)) {
			sendToEnrollmentCopies(session, view, course.getTitle(), course.getId(), tos);
			if (scanAll) {
				return;
			}
		}
		
		sendMessage(session, view, course.getTitle(), course.getId(), tos);
	}
	
	private static void sendMessage (final UserSession session, final NotificationTemplate view, final String courseTitle, final String courseId, final Collection <String> tos) {
		composeAndSend(session, view, courseTitle, courseId, tos, new ArrayList<Module>());
	}
	
	/**
	 * A null or empty courseTypes leaves the form's modes untouched, which is how sendMessage
	 * differs from sendToEnrollmentCopies. The message is marked as HTML, goes out both by email
	 * and in-app, and asks for duplicates to be skipped.
	 */
	private static void composeAndSend (final UserSession session, final NotificationTemplate view, final String courseTitle, final String courseId, final Collection <String> tos, final Collection <Module> courseTypes) {
		final ListForm msg = new ListForm (view.getTemplateId());
		msg.setSender(view.getSender());
		msg.setBody(
			view.getBody()
		);
		msg.setFooter(view.getFooter());
		msg.setHtml(true);
		msg.clearRecipients();
		msg.setRecipients(tos);
		msg.setNotifyByEmail(true);
		msg.setNotifyInApp(true);
		msg.setSkipDuplicates(true);
		if (courseTypes != null && !courseTypes.isEmpty()) {
			msg.setModes(courseTypes);
		}
		// TitleFormat renders the title and id together; that text then fills the {0} argument of
		// the template's subject pattern, where MessageFormat treats single quotes as escape
		// characters.
		final String formattedSubject = TitleFormat.TITLE_FORMAT.format(new AttributeValue (courseTitle, courseId));
		msg.setSubject(MessageFormat.format(view.getSubjectPattern(), formattedSubject));
		
		session.send(msg, view.getTemplateId());
	}
	
	private static void sendToEnrollmentCopies (final UserSession session, final NotificationTemplate view, final String courseTitle, final String courseId, final Collection <String> tos) {
		composeAndSend(session, view, courseTitle, courseId, tos, Arrays.asList(new Module[] {
			Module.ROOT
		}));
	}

	// decodes the obfuscated constant
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 118;
					break;
				case 1:
					key = 130;
					break;
				case 2:
					key = 43;
					break;
				case 3:
					key = 5;
					break;
				case 4:
					key = 235;
					break;
				case 5:
					key = 140;
					break;
				default:
					key = 132;
					break;
			}
			chars[index] = (char) (chars[index] ^ (46 ^ key));
			index++;
		} while (index < chars.length);
		SPECIAL_MODE = new String(chars).intern();
	}
}
