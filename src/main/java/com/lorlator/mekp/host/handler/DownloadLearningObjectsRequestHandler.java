/*
 * Lists every row of the host's courses table as a learning object for a client of an opened
 * session. The request body is not read, so each client gets the same full list. A database error
 * answers FAILURE and leaves the learning object list unset in the response.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.LearningObjectMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Sends a node the learning objects it may offer offline: the courses of the host's course table.
 */
public class DownloadLearningObjectsRequestHandler extends AbstractAuthenticatedRequestHandler {

	DownloadLearningObjectsRequestHandler(Connection connection, ContextManager context, ResourceBundle bundle, boolean traceEnabled) {
		super(connection, context, bundle, traceEnabled);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager appContext) {
		ResponseMessage response = createResponse();
		List<LearningObjectMessage> learningObjects = new ArrayList<LearningObjectMessage>();
		// Statement and result set are both closed when the block ends, before the response is
		// returned.
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, code, title, description, language_id, revision FROM courses");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// Columns are read by position, and the arguments follow the SELECT order: id,
				// code, title, description, language, revision. Changing the query means changing
				// these indexes with it.
				learningObjects.add(new LearningObjectMessage(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getInt(6)));
			}
			response.setLearningObjects(learningObjects);
			response.setResponseCode(MekpResponseCode.SUCCESSFUL);
		} catch (Exception e) {
			response.setResponseCode(MekpResponseCode.FAILURE);
			BaseLogger.getDefaultLogger().error(e.toString());
		}
		return response;
	}
}
