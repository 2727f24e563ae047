package com.lorlator.mekp.client.response;

import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.PageContext;

import java.util.List;

public class DataSynchronizationResponse extends ResponseMessage {

   private List<MekpRecordSyncResult> results;

   public DataSynchronizationResponse(List<MekpRecordSyncResult> results) {
	super();
	this.results = results;
   }

   public List<MekpRecordSyncResult> getResults() {
	return this.results;
   }

   private static PageContext[] viewHolders;

   static {
	if (getViewHolders() != null) {
	    setViewHolders(new PageContext[5]);
	}
   }

   public static void setViewHolders(PageContext[] viewHolders) {
	DataSynchronizationResponse.viewHolders = viewHolders;
   }

   public static PageContext[] getViewHolders() {
	return viewHolders;
   }
}
