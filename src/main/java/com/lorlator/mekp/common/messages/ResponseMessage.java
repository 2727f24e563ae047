package com.lorlator.mekp.common.messages;

/**
 * The answer of a site to a synchronisation request: its outcome.
 */
public class ResponseMessage {

	private MekpResponseCode responseCode;

	/** What the site says about the outcome, where it says anything. */
	private String description;

	public MekpResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(MekpResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	public MekpResponseCode getCode() {
		return responseCode;
	}

	public void setCode(MekpResponseCode code) {
		this.responseCode = code;
	}

	/** The outcome under the name the client's responses use. */
	public MekpResponseCode getStatus() {
		return responseCode;
	}

	public void setStatus(MekpResponseCode status) {
		this.responseCode = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
