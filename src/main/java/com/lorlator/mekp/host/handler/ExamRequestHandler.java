/*
 * Stores the exam attempts a client of an opened session uploads. The JSON body holds an attempts
 * array, and each element is bound into one reused upsert on the assessment attempts table. For an
 * attempt id already present, only the finish time changes; the stored assessment, user and start
 * stay. Rows are executed one by one, so when a later attempt fails, the earlier ones have already
 * been executed and the answer is FAILURE.
 */
package com.lorlator.mekp.host.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ResourceBundle;

/**
 * Takes the exam attempts a node uploads (the exams its users took offline) into the host's
 * assessment attempts: each attempt is stored, or its end updated where the host has it already.
 */
public class ExamRequestHandler extends AbstractAuthenticatedRequestHandler {

	ExamRequestHandler(ContextManager context, Connection connection, ResourceBundle bundle, boolean traceEnabled) {
		super(connection, context, bundle, traceEnabled);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager appContext) {
		ResponseMessage response = createResponse();
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO assessment_attempts (attempt_id, assessment_id, user_id, started, finished)"
				+ " VALUES (?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE finished = VALUES(finished)")) {
			// A body without an attempts array makes getAsJsonArray return null, and the loop then
			// throws, answering FAILURE.
			for (JsonElement element : JsonParser.parseString(request.getData()).getAsJsonObject().getAsJsonArray("attempts")) {
				JsonObject attempt = element.getAsJsonObject();
				// attemptId, assessmentId, userId and started are required. A missing member makes
				// get return null, and the call on it throws.
				ps.setString(1, attempt.get("attemptId").getAsString());
				ps.setString(2, attempt.get("assessmentId").getAsString());
				ps.setString(3, attempt.get("userId").getAsString());
				// Times are epoch milliseconds; for example, 1000 is one second past the epoch.
				ps.setTimestamp(4, new Timestamp(attempt.get("started").getAsLong()));
				// A missing finished member stores SQL NULL. On a duplicate id, that NULL also
				// replaces a finish time stored earlier.
				if (attempt.has("finished")) {
					ps.setTimestamp(5, new Timestamp(attempt.get("finished").getAsLong()));
				} else {
					ps.setNull(5, Types.TIMESTAMP);
				}
				ps.executeUpdate();
			}
			response.setResponseCode(MekpResponseCode.SUCCESSFUL);
		} catch (Exception e) {
			response.setResponseCode(MekpResponseCode.FAILURE);
			BaseLogger.getDefaultLogger().error(e.toString());
		}
		return response;
	}
}
