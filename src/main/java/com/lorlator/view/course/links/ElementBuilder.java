package com.lorlator.view.course.links;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.delivery.CourseLesson;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * Builds the links of a course's home page: the links of its sessions and lessons, and the
 * parameters and script that launch the course.
 */
public final class ElementBuilder {

	private ElementBuilder() {
	}

	/**
	 * The links of a course made of sessions: the links of the user's session, then the course's
	 * lessons (labelled by the labels where they name one).
	 */
	public static Element buildCourseLinks(final ViewContext context, final Module module, final Module deliveryType,
			final String dateMode, final List<CourseLesson> items, final Element sessionLinks, final Map<String, String> labels) {
		// Session links come before the lesson list; a null session element is just left out.
		final Div div = new Div();
		div.setClass("courseLinks");
		if (sessionLinks != null) {
			div.addElement(sessionLinks);
		}
		// No lessons means no list element at all, not an empty one.
		if (items != null && !items.isEmpty()) {
			final UL list = new UL();
			for (final CourseLesson item : items) {
				// A label keyed by the lesson id overrides its title even when the mapped value is
				// null, which then shows as an empty item.
				final String label = labels != null && labels.containsKey(item.getId()) ? labels.get(item.getId())
						: item.getTitle(context.getLocale());
				list.addElement(new LI(StringEscapeUtils.escapeHtml4(label == null ? "" : label)));
			}
			div.addElement(list);
		}
		return div;
	}

	/** The link of the user's session of the course; nothing where the user has none. */
	public static Element buildSessionLinks(final ViewContext context, final CourseSession session, final Map<String, String> labels,
			final boolean withTitle) {
		final Div div = new Div();
		if (session == null) {
			// Returns an empty div, never null, so the caller can add it as is.
			return div;
		}
		final String title = labels != null && labels.containsKey(session.getSessionId()) ? labels.get(session.getSessionId())
				: session.getDisplayName();
		final A link = new A(context.getTransactionUrl("SessionDetails", "sessionId=" + encode(session.getSessionId())));
		// The link is still added, without text, when withTitle is false or there is no title.
		if (withTitle && title != null) {
			link.addElement(StringEscapeUtils.escapeHtml4(title));
		}
		div.addElement(link);
		return div;
	}

	/** The query parameters that launch the course (given by key) in the module's way. */
	public static String buildLaunchParameters(final String baseUrl, final String key, final Module module, final String sessionId,
			final String launchMode, final boolean fullWindow, final Course2 plan) {
		final StringBuilder params = new StringBuilder();
		// The key always comes first and window always last. Example: key "a b" with nothing else
		// given yields "key=a+b&window=n".
		params.append("key=").append(encode(key));
		if (module != null) {
			params.append("&module=").append(encode(module.getCode()));
		}
		if (sessionId != null) {
			params.append("&sessionId=").append(encode(sessionId));
		}
		if (launchMode != null) {
			params.append("&mode=").append(encode(launchMode));
		}
		// A plan adds planId only when its id is non-null.
		if (plan != null && plan.getId() != null) {
			params.append("&planId=").append(encode(plan.getId()));
		}
		params.append("&window=").append(fullWindow ? 'y' : 'n');
		return params.toString();
	}

	/** The script that launches the enrollment with the parameters, in the window of the given name and features. */
	public static String buildLaunchScript(final ContextManager context, final Enrollment enrollment, final String params,
			final String encodedKey, final String windowName, final String features, final ResourceBundle bundle) {
		// Every argument is escaped for a single-quoted script string; enrollment must be
		// non-null.
		return "launchCourse('" + StringEscapeUtils.escapeEcmaScript(context.getContextPath()) + "','"
				+ StringEscapeUtils.escapeEcmaScript(params) + "','" + StringEscapeUtils.escapeEcmaScript(encodedKey) + "','"
				+ StringEscapeUtils.escapeEcmaScript(windowName) + "','" + StringEscapeUtils.escapeEcmaScript(features) + "','"
				+ StringEscapeUtils.escapeEcmaScript(enrollment.getId()) + "');";
	}

	private static String encode(final String value) {
		// Every Java platform must support UTF-8, so the catch does not run; null encodes as an
		// empty value.
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
