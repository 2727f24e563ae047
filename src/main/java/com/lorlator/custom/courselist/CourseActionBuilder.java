package com.lorlator.custom.courselist;

import com.google.common.net.UrlEscapers;
import com.lorlator.transaction.TransactionContext;

import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.A;

/**
 * Builds the action cell of a course list row: the link to the row's course on the base URL.
 */
final class CourseActionBuilder {

	private final String baseUrl;
	private final ResourceBundle bundle;

	CourseActionBuilder(String baseUrl, ResourceBundle bundle) {
		this.baseUrl = baseUrl;
		this.bundle = bundle;
	}

	/** The link that opens the course of the row, labelled "view" as the bundle names it. */
	Element build(TransactionContext transaction, CourseSelection row) {
		// Falls back to the literal "view", so a bundle without the key does not throw
		// MissingResourceException.
		String label = bundle.containsKey("view") ? bundle.getString("view") : "view";
		// The id is form-escaped, so "a b&c" becomes "a+b%26c" and cannot break the query string.
		return new A(baseUrl + "/CourseDetails?courseId="
				+ UrlEscapers.urlFormParameterEscaper().escape(row.getCourse().id), label);
	}
}
