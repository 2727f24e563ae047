package com.lorlator.appl.quiz;

import com.google.common.html.HtmlEscapers;
import com.google.common.net.UrlEscapers;

import org.apache.ecs.html.A;

/**
 * Links to an exam.
 */
public final class AppInfo {

	private AppInfo() {
	}

	/** A link showing the text that opens the exam of that id. */
	public static String link(String examId, String baseUrl, String text) {
		// The exam id is form-escaped inside the query string and the text is HTML-escaped.
		// baseUrl goes in as given.
		return new A(baseUrl + "?examId=" + UrlEscapers.urlFormParameterEscaper().escape(examId),
				HtmlEscapers.htmlEscaper().escape(text)).toString();
	}
}
