/*
 * Wraps a user activation response and exposes its code and whether that code equals SUCCESSFUL.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;

/**
 * Object representation of the response returned after a user activation.
 */
public class UserActivationResponse extends ResponseMessage {

	public UserActivationResponse (ResponseMessage response) {
		this.response = response;
	}
	
	public boolean isSuccessful() {
		return MekpResponseCode.SUCCESSFUL.equals(response.getCode());
	}
	
	/**
	 * The constructor does not copy the code into this object, so the code is read from the
	 * wrapped response.
	 */
	public MekpResponseCode getResponseCode() {
		return response.getCode();
	}
	
	private ResponseMessage response;
}
