package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.PageContext;

public class NodeActivationResponse extends ResponseMessage {
   private ResponseMessage response;

   public NodeActivationResponse(ResponseMessage response) {
	PageContext[] viewHolders = DataSynchronizationResponse.getViewHolders();
	this.response = response;
	PageContext[] viewHolders1 = viewHolders;
	this.setCode(response.getCode());

	if (PageContext.getCurrent() == null) {
	    DataSynchronizationResponse.setViewHolders(new PageContext[1]);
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
