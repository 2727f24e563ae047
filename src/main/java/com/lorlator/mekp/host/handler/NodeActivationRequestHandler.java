/*
 * Records a node activation: the request's activation id is inserted with the current time. INSERT
 * IGNORE leaves an existing row untouched, so the first recorded time is kept. The class
 * implements RequestHandler directly, so no session id is checked, unlike the handlers built on
 * the authenticated base.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Activates a MEKP node: records when the activation the request names was first made, which the
 * ping of the node later checks against the sync interval.
 */
public class NodeActivationRequestHandler implements RequestHandler {

	private final Connection connection;
	private final boolean traceEnabled;

	NodeActivationRequestHandler(ContextManager context, Connection connection, boolean traceEnabled) {
		this.connection = connection;
		this.traceEnabled = traceEnabled;
	}

	@Override
	public ResponseMessage handle(MekpRequest request, ContextManager appContext) {
		ResponseMessage response = new ResponseMessage();
		String activationId = request.getActivationId();
		// A missing or blank id is refused before the database is touched.
		if (activationId == null || activationId.trim().isEmpty()) {
			response.setResponseCode(MekpResponseCode.INVALID_REQUEST);
			return response;
		}
		if (traceEnabled) {
			BaseLogger.getDefaultLogger().trace("MEKP node activation " + activationId);
		}
		// A repeated activation of the same id is ignored rather than raised as an error, so it
		// also answers SUCCESSFUL.
		try (PreparedStatement ps = connection.prepareStatement("INSERT IGNORE INTO mekp_node_activations (activation_id, activation_time) VALUES (?, ?)")) {
			ps.setString(1, activationId);
			// The stored time is the host's clock when the request is handled, not any time the
			// node reports.
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
			response.setResponseCode(MekpResponseCode.SUCCESSFUL);
		} catch (SQLException e) {
			response.setResponseCode(MekpResponseCode.FAILURE);
			BaseLogger.getDefaultLogger().error(e.toString());
		}
		return response;
	}
}
