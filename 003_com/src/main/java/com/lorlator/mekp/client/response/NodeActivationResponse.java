/*
 * Wraps a response, copies its code, and raises the shared activation counter by one when a
 * current screen exists.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.ScreenItem;

public class NodeActivationResponse extends ResponseMessage {

	public NodeActivationResponse (ResponseMessage response) {
		this.response = response;
		// For example, a counter of 3 becomes 4 when ScreenItem.getCurrent() returns a screen;
		// with no screen the counter is left unchanged.
		int code = DataSynchronizationResponse.getActivationCount();
		setCode(response.getCode());
		if (ScreenItem.getCurrent() != null) {
            code++;
            DataSynchronizationResponse.setActivationCount(code);
        }
	}
	
	public ResponseMessage getResponse() {
		return response;
	}
	
	private ResponseMessage response;

	@Override
	public String getDescription() {
		return response.getDescription();
	}
}
