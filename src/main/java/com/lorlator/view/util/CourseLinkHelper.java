package com.lorlator.view.util;

import com.lorlator.appl.Course;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Tells how a course of a learner's list opens for the session's user, and makes its links: the
 * knowledge center where the site, the course and the user's rights allow it, else the launch.
 */
public class CourseLinkHelper {

	private final ContextManager context;
	private final UserSession session;

	public CourseLinkHelper(ContextManager context, UserSession session) {
		this.context = context;
		this.session = session;
	}

	/** The label of the course: its title, else its code. */
	public String getCourseLabel(Course course) {
		if (course == null) {
			return "";
		}
		// A null course gives an empty string. A null title falls back to the code, which may
		// itself be null.
		return course.getTitle() != null ? course.getTitle() : course.getCode();
	}

	/** Whether the course is only launched, never opened in the knowledge center. */
	public boolean isLaunchOnly(Course course) {
		return course == null || !course.isKnowledgeCenterEnabled();
	}

	/** How the course opens for the user. */
	public AccessType getAccessType(Course course) {
		if (course == null) {
			return AccessType.NONE;
		}
		// KC needs every check to pass: the course allows it, the site setting is on, and a
		// session has permissions granting the knowledge center menu. The null checks run before
		// each use.
		if (!isLaunchOnly(course) && context.getSettings().knowledgeCenter.isOn() && session != null
				&& session.getPermissions() != null && session.getPermissions().hasMenu(Permissions.AccessRight.KNOWLEDGE_CENTER)) {
			return AccessType.KC;
		}
		return AccessType.LAUNCH;
	}

	/** The link that opens the enrollment of the item in the knowledge center. */
	public String getKnowledgeCenterUrl(CourseItem item) {
		// The enrollment id is URL-encoded as UTF-8, so "a b" becomes "a+b"; a null id gives an
		// empty parameter value.
		return context.buildTxUrl("KnowledgeCenter") + "?enrollmentId=" + encode(item.enrollmentId);
	}

	/** The link that launches the enrollment of the item. */
	public String getLaunchUrl(CourseItem item) {
		// This link differs from the knowledge center one only by its transaction name.
		return context.buildTxUrl("LaunchCourse") + "?enrollmentId=" + encode(item.enrollmentId);
	}

	private static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
