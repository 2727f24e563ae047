/*
 * Answers a content package query from a client of an opened session. The JSON body gives package
 * names, and one reused statement reads the highest stored revision for each name. The response
 * lists only the names the host holds, each paired with that revision. Any exception, from parsing
 * to the database, turns the whole answer into FAILURE with no list set.
 */
package com.lorlator.mekp.host.handler;

import com.google.gson.Gson;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.dto.ContentPackageId;
import com.lorlator.mekp.common.messages.ContentPackageQueryMessage;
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
 * Answers which of the named content packages the host offers, each with its latest revision.
 */
public class ContentPackageQueryHandler extends AbstractAuthenticatedRequestHandler {

	ContentPackageQueryHandler(Connection connection, ContextManager context, ResourceBundle bundle, boolean traceEnabled) {
		super(connection, context, bundle, traceEnabled);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager appContext) {
		ResponseMessage response = createResponse();
		try {
			// An absent or empty body makes Gson return null, so the next use of message throws
			// and the catch answers FAILURE.
			ContentPackageQueryMessage message = new Gson().fromJson(request.getData(), ContentPackageQueryMessage.class);
			if (traceEnabled) {
				message.trace();
			}
			List<ContentPackageId> packages = new ArrayList<ContentPackageId>();
			// The statement is prepared once and rebound for each name. MAX always yields one row,
			// even when the package has no revision, and that row then holds SQL NULL.
			try (PreparedStatement ps = connection.prepareStatement("SELECT MAX(revision) FROM mekp_content_packages WHERE package_name = ?")) {
				for (String name : message.getPackageNames()) {
					ps.setString(1, name);
					try (ResultSet rs = ps.executeQuery()) {
						// The null check is what drops unknown names, since getInt would read NULL
						// as 0 and report revision 0. For example, names a and b, with only a
						// stored at revisions 2 and 5, give the list [a:5].
						if (rs.next() && rs.getObject(1) != null) {
							packages.add(new ContentPackageId(name, rs.getInt(1)));
						}
					}
				}
			}
			response.setPackages(packages);
			response.setResponseCode(MekpResponseCode.SUCCESSFUL);
		} catch (Exception e) {
			response.setResponseCode(MekpResponseCode.FAILURE);
			BaseLogger.getDefaultLogger().error(e.toString());
		}
		return response;
	}
}
