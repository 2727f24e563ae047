package com.lorlator.view.util;

import com.lorlator.appl.Enrollment;
import com.lorlator.transaction.TransactionContext;

import com.google.common.net.UrlEscapers;

/**
 * Builds the URLs that a view's links open, on the base URL of the request.
 */
public class ViewUrlHelper {

	private final String baseUrl;

	public ViewUrlHelper(TransactionContext transaction) {
		this.baseUrl = transaction.getBaseUrl();
	}

	/** The URL that launches the learning module. */
	public String buildUrl(Enrollment module) {
		return baseUrl + "/LaunchModule?moduleId=" + UrlEscapers.urlFormParameterEscaper().escape(module.getId());
	}
}
