package com.lorlator.api.rest.course.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the learner can do with a training record: the links to launch its content, to view it in the
 * knowledge center and to view its transcript details, and whether its session can be changed.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Controls {

	/**
	 * The leading underscore belongs to the JSON names only; the getters do not carry it.
	 */
	@JsonProperty("_launchContentUrl")
	private final String launchContentUrl;
	@JsonProperty("_viewKCUrl")
	private final String viewKCUrl;
	@JsonProperty("_viewTranscriptDetailsUrl")
	private final String viewTranscriptDetailsUrl;
	/**
	 * Primitive, so it is always written, as false by default; the URLs are left out while null.
	 */
	private final boolean changeSession;

	public Controls(String launchContentUrl, String viewKCUrl, String viewTranscriptDetailsUrl, boolean changeSession) {
		this.launchContentUrl = launchContentUrl;
		this.viewKCUrl = viewKCUrl;
		this.viewTranscriptDetailsUrl = viewTranscriptDetailsUrl;
		this.changeSession = changeSession;
	}

	public String getLaunchContentUrl() {
		return launchContentUrl;
	}

	public String getViewKCUrl() {
		return viewKCUrl;
	}

	public String getViewTranscriptDetailsUrl() {
		return viewTranscriptDetailsUrl;
	}

	public boolean isChangeSession() {
		return changeSession;
	}
}
