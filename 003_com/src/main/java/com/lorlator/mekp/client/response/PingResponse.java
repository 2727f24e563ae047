/*
 * Wraps a ping response and reports whether its code means success or an expired activation,
 * reading the wrapped response's code on each call.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;

public class PingResponse extends ResponseMessage {

	public PingResponse (ResponseMessage response) {
		this.response = response;
	}
	
	public boolean isSuccessful() {
		return MekpResponseCode.SUCCESSFUL.equals(response.getCode());
	}
	
	public boolean isExpired() {
		return MekpResponseCode.ACTIVATION_HAS_EXPIRED.equals(response.getCode());
	}
	
	private ResponseMessage response;
}
