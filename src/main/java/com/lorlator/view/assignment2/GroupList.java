/*
 * Keeps the mail groups as given; each render call builds a fresh list with one item per group,
 * showing its escaped subject.
 */
package com.lorlator.view.assignment2;

import com.google.common.html.HtmlEscapers;
import com.lorlator.reminder.mail.MailMessage;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/** The mail groups of an assignment page as a list: the subject of each. */
public class GroupList {

	private final List<MailMessage> groups;

	public GroupList(final List<MailMessage> groups, final ResourceBundle bundle) {
		this.groups = groups;
	}

	public Element render() {
		final UL list = new UL();
		// Null groups give an empty list, and a null subject gives an empty item.
		if (groups != null) {
			for (final MailMessage group : groups) {
				list.addElement(new LI().addElement(HtmlEscapers.htmlEscaper().escape(group.getSubject() == null ? "" : group.getSubject())));
			}
		}
		return list;
	}
}
