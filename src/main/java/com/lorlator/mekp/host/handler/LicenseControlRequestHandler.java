package com.lorlator.mekp.host.handler;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;

import java.sql.Connection;

/**
 * Answers a node's licence control request. This host hands out no licence: every request is
 * refused, so the node's licence check stays in force.
 */
public class LicenseControlRequestHandler implements RequestHandler {

	/**
	 * None of the arguments is kept.
	 */
	LicenseControlRequestHandler(ContextManager context, Connection connection, boolean traceEnabled) {
	}

	@Override
	public ResponseMessage handle(MekpRequest request, ContextManager appContext) {
		ResponseMessage response = new ResponseMessage();
		// FAILURE for every request, whatever its session or body. The authenticated handlers'
		// session check is not applied here.
		response.setResponseCode(MekpResponseCode.FAILURE);
		return response;
	}
}
