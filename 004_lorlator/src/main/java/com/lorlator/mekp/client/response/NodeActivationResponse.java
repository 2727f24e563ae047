/*
 * Wraps a node-activation reply, copying its code and passing message-text reads through to the
 * original response.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.ViewContext;

public class NodeActivationResponse extends ResponseMessage {
   private ResponseMessage response;

   public NodeActivationResponse(ResponseMessage response) {
	ViewContext[] viewHolders = DataSynchronizationResponse.getViewHolders();
	this.response = response;
	ViewContext[] viewHolders1 = viewHolders;
	this.setCode(response.getCode());

	// With no current ViewContext, the shared array is replaced by a new one-slot array, which
	// LicenseControlResponse will then find non-null.
	if (ViewContext.getCurrent() == null) {
	    DataSynchronizationResponse.setViewHolders(new ViewContext[1]);
	}
   }

   public ResponseMessage getResponse() {
	return this.response;
   }

   @Override
   public String getMessageText() {
	return this.response.getMessageText();
   }

}
