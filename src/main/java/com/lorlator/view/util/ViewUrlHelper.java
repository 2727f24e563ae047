package com.lorlator.view.util;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.Course2;
import com.lorlator.transaction.TransactionContext;

import com.google.common.net.UrlEscapers;

/**
 * Builds the URLs that a view's links open, on the base URL of the request.
 */
public class ViewUrlHelper {

	private final String baseUrl;

	public ViewUrlHelper(TransactionContext transaction) {
		// The base URL is read once, at construction.
		this.baseUrl = transaction.getBaseUrl();
	}

	/** @param baseUrl the base URL of the request */
	public ViewUrlHelper(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** The URL that launches the learning module. */
	public String buildUrl(Enrollment module) {
		// The module id is form-escaped, so a space becomes + and & becomes %26.
		return baseUrl + "/LaunchModule?moduleId=" + UrlEscapers.urlFormParameterEscaper().escape(module.getId());
	}

	/** A link of the given class that launches the learning module, showing the course's title. */
	public org.apache.ecs.html.A createLink(Course2 course, Enrollment module, String cssClass) {
		// The title is HTML-escaped, and the URL is already escaped for its query.
		org.apache.ecs.html.A link = new org.apache.ecs.html.A(buildUrl(module),
				org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(course.getTitle()));
		link.setClass(cssClass);
		return link;
	}
}
