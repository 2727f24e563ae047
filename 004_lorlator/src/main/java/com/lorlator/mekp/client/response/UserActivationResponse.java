/*
 * Wraps a user-activation reply, reporting success and exposing the wrapped code so callers can
 * tell failure causes apart.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;

public class UserActivationResponse extends ResponseMessage {

   private ResponseMessage response;

   public UserActivationResponse(ResponseMessage response) {
	this.response = response;
   }

   public boolean isSuccessful() {
	// A null code gives false, because equals is called on the constant.
	return MekpResponseCode.SUCCESSFUL.equals(this.response.getCode());
   }

   public MekpResponseCode getResponseCode() {
	return this.response.getCode();
   }
}
