/*
 * Answers a node's user activation request by parsing its data as a JSON object and loading the
 * host user named by userName through the handler's connection. It then checks that the user
 * exists, is active and matches the sent password.
 */
package com.lorlator.mekp.host.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.security.PasswordHasher;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;

/**
 * Activates a user on a MEKP node: the user name and password the node sends must be those of an
 * active user of the host, as at the login.
 */
public class UserActivationRequestHandler implements RequestHandler {

	private final Connection connection;

	UserActivationRequestHandler(ContextManager context, Connection connection, boolean traceEnabled) {
		this.connection = connection;
	}

	@Override
	public ResponseMessage handle(MekpRequest request, ContextManager appContext) {
		ResponseMessage response = new ResponseMessage();
		try {
			JsonObject body = JsonParser.parseString(request.getData()).getAsJsonObject();
			User user = User.loadByLogin(appContext, connection, body.get("userName").getAsString());
			// The three failures share one response code, so the node's answer never tells an
			// unknown or inactive user from a wrong password.
			if (user == null || !user.isActive() || !PasswordHasher.matches(body.get("password").getAsString(), user.getPassword())) {
				response.setResponseCode(MekpResponseCode.USER_PW_MATCH_FAILED);
			} else {
				response.setResponseCode(MekpResponseCode.SUCCESSFUL);
			}
		} catch (RuntimeException e) {
			// Data that is not a JSON object, or that lacks userName or password, throws a
			// RuntimeException here and is answered as an invalid request rather than a failed
			// match.
			response.setResponseCode(MekpResponseCode.INVALID_REQUEST);
			BaseLogger.getDefaultLogger().error(e.toString());
		}
		return response;
	}
}
