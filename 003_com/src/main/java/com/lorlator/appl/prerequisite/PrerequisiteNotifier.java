/*
 * Sends an enrollment notice built from a schedule context. notify creates the context from the
 * schedule id and type. When the type equals ROLE_NOTICE_TYPE, it sends a notice aimed at the
 * PATHWAY role and returns, unless result flags are set. Otherwise it sends the plain notice. Both
 * paths go through sendNoticeTo, which fills a NoticeBuilder from the context, titles it from the
 * event and enrollment ids, and sends it through the user session.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Module;
import com.lorlator.core.UserSession;
import com.lorlator.format.DisplayFormat;
import com.lorlator.notification.NoticeBuilder;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.catalog.ScheduleContext;
import com.lorlator.view.catalog.ScheduleContextFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PrerequisiteNotifier {

	/**
	 * Notice type that selects the role-targeted path in notify, built once by rts at class load.
	 */
	private static final String ROLE_NOTICE_TYPE = rts("");
	
	/**
	 * XORs each character with 208 and with a key picked by its index modulo 7, then interns the
	 * resulting string.
	 */
	private static final String rts(String ns)
	{
	    char[] arr = ns.toCharArray();
	    char[] html = (char[])arr.clone();
	    int j = 208;
	    for (int i = 0, max = arr.length; i < max; i++) {
	      html[i] ^= j ^ ((i % 7) == 0 ? 94 : ((i % 7) == 1 ? 112 : ((i % 7) == 2 ? 174 : ((i % 7) == 3 ? 94 : ((i % 7) == 4 ? 194 : ((i % 7) == 5 ? 124 : 145))))));
	    }
	    return (new String(html)).intern();
	  }

	public static void notify(MessageBundle mb, UserSession u, Enrollment e, String scheduleId, final String scType) {
		int[] flags = RequirementResult.getFlags();
		// Integer.valueOf throws NumberFormatException when scheduleId is not a decimal integer.
		ScheduleContext c = ScheduleContextFactory.create(mb, Integer.valueOf(scheduleId), scType);
		// Nothing is ever added, so every notice here is sent with an empty recipient list.
		ArrayList<String> recipients = new ArrayList<String>();
		if(ROLE_NOTICE_TYPE.equals(scType)) {
			sendAdminNotice(u, c, e.getEventId(), e.getEnrollmentId(), recipients);
			// When flags are set, execution continues and the plain notice is sent after the role
			// notice.
			if(flags == null) return;
		}
		sendNotice(u, c, e.getEventId(), e.getEnrollmentId(), recipients);
	}

	private static void sendNotice(UserSession u, ScheduleContext c, String eventId, String enrollmentId, Collection<String> recipients) {
		sendNoticeTo(u, c, eventId, enrollmentId, recipients, new ArrayList<Module>());
	}
		
	private static void sendNoticeTo(UserSession u, ScheduleContext c, String eventId, String enrollmentId, Collection<String> recipients, Collection<Module> roles) {
		NoticeBuilder n = new NoticeBuilder(c.getNoticeId());
		n.setSender(c.getSender());
		n.setSubject(c.getSubject());
		n.setBody(c.getBody());
		n.setHtml(true);
		n.prepare();
		n.setRecipients(recipients);
		n.setNotifyRecipients(true);
		n.setActive(true);
		n.setSendImmediately(true);
		// Roles are set only when non-empty, so the plain notice, passed an empty list, leaves
		// them unset.
		if(roles != null && !roles.isEmpty())
			n.setRoles(roles);
		ChoiceItem t = new ChoiceItem(eventId, enrollmentId);
		final String titleText = DisplayFormat.TITLE_FORMAT.format(t);
		// The formatted event/enrollment title fills argument 0 of the context's title pattern.
		n.setTitle(MessageFormat.format(c.getTitlePattern(), titleText));
		u.sendNotice(n, c.getNoticeId());
	}
	
	private static void sendAdminNotice(UserSession u, ScheduleContext c, String eventId, String enrollmentId, Collection<String> recipients) {
		// Sends the same notice as sendNotice, restricted to the PATHWAY role.
		sendNoticeTo(u, c, eventId, enrollmentId, recipients, Arrays.asList(Module.PATHWAY));
	}
}
