/*
 * Stand-in for the MEKP host, the other machine a client site synchronizes with: it answers every
 * request as done with nothing to send, and always refuses a licence control request.
 */
package com.lorlator.mekp.client;

import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;

/**
 * Stands in for the MEKP host, the other machine a client synchronizes with: it answers every
 * request as done with nothing to send, and always refuses a licence control request.
 */
public class MekpHost {

	private static MekpHost host = new MekpHost();

	public static MekpHost get() {
		return host;
	}

	public ResponseMessage send(MekpRequest request) {
		ResponseMessage response = new ResponseMessage();
		response.setResponseCode(request.getSyncType() == SyncType.LICENSE_SYNC ? MekpResponseCode.FAILURE : MekpResponseCode.SUCCESSFUL);
		return response;
	}
}
