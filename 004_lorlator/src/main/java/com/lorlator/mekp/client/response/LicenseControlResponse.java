/*
 * Wraps a license-control reply, copying its code and license-control message into this object
 * while keeping the original for later reads. If the shared view-context array in
 * DataSynchronizationResponse is set, construction also sets the ViewContext key as a side effect.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.configuration.MekpLicenseProperties;
import com.lorlator.mekp.common.messages.LicenseControlMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.ViewContext;

public class LicenseControlResponse extends ResponseMessage {
   private ResponseMessage response;

   private static final String libraryKey = "".intern();

   public LicenseControlResponse(ResponseMessage response) {
	ViewContext[] viewHolders = DataSynchronizationResponse.getViewHolders();
	this.response = response;
	this.setCode(response.getCode());
	this.setLicenseControlMessage(response.getLicenseControlMessage());
	if (viewHolders != null) {
	    ViewContext.setKey(libraryKey);
	}
   }

   @Override
   public LicenseControlMessage getLicenseControlMessage() {
	// Reads from the wrapped response, not the copied field, so a null license-control message
	// there makes getLicenseProperties throw NullPointerException.
	return this.response.getLicenseControlMessage();
   }

   public MekpLicenseProperties getLicenseProperties() {
	return this.response.getLicenseControlMessage().getLicenseProperties();
   }
}
