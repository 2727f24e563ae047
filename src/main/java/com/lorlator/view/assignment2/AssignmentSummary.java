/*
 * Builds its markup once, in the constructor, into one element container: a div with the
 * assignment's display name, then a list of learning item titles, then a list of roles.
 * getContainer hands back that same container, and every text passes through escape first.
 */
package com.lorlator.view.assignment2;

import com.google.common.html.HtmlEscapers;
import com.lorlator.core.Role;
import com.lorlator.dao.competency.LearningItem2;
import com.lorlator.reminder.mail.Assignment;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/** The summary of an assignment on its page: its name, the titles of its learning items, and the roles of the application. */
public class AssignmentSummary {

	private final ElementContainer container = new ElementContainer();

	public AssignmentSummary(final Set<Role> roles, final ResourceBundle bundle, final Assignment assignment, final List<LearningItem2> learningItems,
			final String bundleKey) {
		container.addElement(new Div().addElement(escape(assignment.getDisplayName())));
		final UL items = new UL();
		// A null list of items still adds an empty list, so the container holds its three elements
		// in the same order.
		if (learningItems != null) {
			for (final LearningItem2 item : learningItems) {
				items.addElement(new LI().addElement(escape(item.getTitle())));
			}
		}
		container.addElement(items);
		final UL roleList = new UL();
		if (roles != null) {
			for (final Role role : roles) {
				// A role without a description shows its name instead.
				roleList.addElement(new LI().addElement(escape(role.getDescription() == null ? role.getName() : role.getDescription())));
			}
		}
		container.addElement(roleList);
	}

	public ElementContainer getContainer() {
		return container;
	}

	/**
	 * Null becomes the empty string before escaping, so a missing name or title renders as an
	 * empty element.
	 */
	private static String escape(final String text) {
		return HtmlEscapers.htmlEscaper().escape(text == null ? "" : text);
	}
}
