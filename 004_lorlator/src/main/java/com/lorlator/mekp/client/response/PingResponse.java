/*
 * Wraps a ping reply without filling this object's own fields from it; both predicates read the
 * wrapped response's code.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;

public class PingResponse extends ResponseMessage {

   private ResponseMessage response;

   public PingResponse(ResponseMessage response) {
	this.response = response;
   }

   public boolean isSuccessful() {
	// The constant is the receiver of equals, so a null code yields false instead of an exception.
	return MekpResponseCode.SUCCESSFUL.equals(this.response.getCode());
   }

   public boolean isActivationExpired() {
	return MekpResponseCode.ACTIVATION_HAS_EXPIRED.equals(this.response.getCode());
   }
}
