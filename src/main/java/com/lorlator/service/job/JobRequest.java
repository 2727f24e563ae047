package com.lorlator.service.job;

import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.connector.Request;
import com.lorlator.net.JsonResponse;

/**
 * A stream job: the connector's request, the notification and label it runs under, its options, the
 * range of the content it opens (none for all of it), the access rules of the content and whether the
 * content is checked for corruption; its response once it has run.
 */
public final class JobRequest {

	public final Request request;
	public final String notification;
	public final String label;
	public final JobOptions options;
	/**
	 * A range is given by its two ends; without one the job opens all of the content.
	 */
	public final String rangeStart;
	public final String rangeEnd;
	public final AccessEvaluator access;
	public final boolean verified;

	/** The response of the job, set when the job has run. */
	public JsonResponse response;

	/**
	 * The response is not set here and stays null until the job has run; it is the only field that
	 * is not final.
	 */
	public JobRequest(final Request request, final String notification, final String label, final JobOptions options,
			final String rangeStart, final String rangeEnd, final AccessEvaluator access, final boolean verified) {
		this.request = request;
		this.notification = notification;
		this.label = label;
		this.options = options;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.access = access;
		this.verified = verified;
	}
}
