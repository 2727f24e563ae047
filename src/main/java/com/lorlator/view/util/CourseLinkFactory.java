package com.lorlator.view.util;

import com.lorlator.appl.course.CourseItem;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.A;

/**
 * Makes the link of an item of a learner's course list: to the knowledge center or to the launch of
 * the item's enrollment, named by the item, opened in a new window where asked.
 */
public class CourseLinkFactory {

	private final CourseLinkHelper helper;

	public CourseLinkFactory(ContextManager context, UserSession session) {
		this.helper = new CourseLinkHelper(context, session);
	}

	public A createLink(boolean launch, CourseItem item, boolean newWindow) {
		// The caller's flag picks the URL; CourseLinkHelper.getAccessType is not consulted here.
		A link = new A(launch ? helper.getLaunchUrl(item) : helper.getKnowledgeCenterUrl(item));
		// The display name takes precedence over the name; with neither, the link has no text.
		String name = item.displayName != null ? item.displayName : item.name;
		if (name != null) {
			link.addElement(StringEscapeUtils.escapeHtml4(name));
		}
		if (newWindow) {
			// "_blank" opens the target in a new browsing context.
			link.setTarget("_blank");
		}
		return link;
	}
}
