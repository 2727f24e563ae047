/*
 * Carries the per-record sync results handed back to the client. It also holds one static,
 * class-wide array of view contexts that the other response classes read and replace through the
 * static accessors.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.ViewContext;

import java.util.List;

public class DataSynchronizationResponse extends ResponseMessage {

   /**
    * Kept exactly as passed in; the update-sync-time requester passes a new empty list.
    */
   private List<MekpRecordSyncResult> results;

   public DataSynchronizationResponse(List<MekpRecordSyncResult> results) {
	super();
	this.results = results;
   }

   public List<MekpRecordSyncResult> getResults() {
	return this.results;
   }

   /**
    * Shared across all instances; NodeActivationResponse may replace it and LicenseControlResponse
    * checks it for null.
    */
   private static ViewContext[] viewHolders;

   static {
	if (getViewHolders() != null) {
	    setViewHolders(new ViewContext[5]);
	}
   }

   public static void setViewHolders(ViewContext[] viewHolders) {
	DataSynchronizationResponse.viewHolders = viewHolders;
   }

   public static ViewContext[] getViewHolders() {
	return viewHolders;
   }
}
