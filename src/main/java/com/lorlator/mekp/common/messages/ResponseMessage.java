package com.lorlator.mekp.common.messages;

/**
 * The answer of a site to a synchronisation request: its outcome.
 */
public class ResponseMessage {

	private MekpResponseCode responseCode;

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
}
