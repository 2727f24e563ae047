/*
 * Stores the transcript records a client of an opened session uploads. The JSON body holds a
 * transcripts array, and each element is bound into one reused upsert on the transcripts table.
 * For an id already present, only status, completion date and score change; the user and course
 * first stored stay. Any exception answers FAILURE, after the records before it have already been
 * executed.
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
 * Takes the transcript records a node uploads (what its users did offline) into the host's
 * transcripts: each record is stored, or updated where the host has it already.
 */
public class TranscriptRequestHandler extends AbstractAuthenticatedRequestHandler {

	TranscriptRequestHandler(ContextManager context, Connection connection, ResourceBundle bundle, boolean traceEnabled) {
		super(connection, context, bundle, traceEnabled);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager appContext) {
		ResponseMessage response = createResponse();
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO transcripts (transcript_id, user_id, course_id, status, completion_date, score)"
				+ " VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE status = VALUES(status), completion_date = VALUES(completion_date), score = VALUES(score)")) {
			// A body without a transcripts array makes getAsJsonArray return null, and the loop
			// then throws, answering FAILURE.
			for (JsonElement element : JsonParser.parseString(request.getData()).getAsJsonObject().getAsJsonArray("transcripts")) {
				JsonObject record = element.getAsJsonObject();
				// transcriptId, userId, courseId and status are required. A missing member makes
				// get return null, and the call on it throws, ending the loop with FAILURE.
				ps.setString(1, record.get("transcriptId").getAsString());
				ps.setString(2, record.get("userId").getAsString());
				ps.setString(3, record.get("courseId").getAsString());
				ps.setInt(4, record.get("status").getAsInt());
				// completionDate is in epoch milliseconds. When it is absent, SQL NULL is stored,
				// and on an existing id that NULL replaces the stored date.
				if (record.has("completionDate")) {
					ps.setTimestamp(5, new Timestamp(record.get("completionDate").getAsLong()));
				} else {
					ps.setNull(5, Types.TIMESTAMP);
				}
				// An absent score likewise stores NULL and, through the update clause, clears a
				// score stored earlier for the same id.
				if (record.has("score")) {
					ps.setDouble(6, record.get("score").getAsDouble());
				} else {
					ps.setNull(6, Types.DOUBLE);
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
