/*
 * Tells a client of an opened session whether the host holds a newer revision of one content
 * package. The JSON body names the package and the revision the client has, and this is compared
 * with the highest stored revision. The response's package list holds that newest revision when it
 * is strictly greater and is empty otherwise. Any exception answers FAILURE.
 */
package com.lorlator.mekp.host.handler;

import com.google.gson.Gson;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.dto.ContentPackageId;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.NewContentPackageQueryMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Answers whether the host offers a revision of the named content package newer than the node's:
 * the newest revision where there is one, none otherwise.
 */
public class NewContentPackageQueryHandler extends AbstractAuthenticatedRequestHandler {

	NewContentPackageQueryHandler(Connection connection, ContextManager context, ResourceBundle bundle, boolean traceEnabled) {
		super(connection, context, bundle, traceEnabled);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager appContext) {
		ResponseMessage response = createResponse();
		try {
			NewContentPackageQueryMessage message = new Gson().fromJson(request.getData(), NewContentPackageQueryMessage.class);
			if (traceEnabled) {
				message.trace();
			}
			// A body without a packageId leaves known null, so getName below throws and the answer
			// is FAILURE.
			ContentPackageId known = message.getPackageId();
			List<ContentPackageId> packages = new ArrayList<ContentPackageId>();
			try (PreparedStatement ps = connection.prepareStatement("SELECT MAX(revision) FROM mekp_content_packages WHERE package_name = ?")) {
				ps.setString(1, known.getName());
				try (ResultSet rs = ps.executeQuery()) {
					// The comparison is strict: with stored revisions 3 and 7, a client at 7 gets
					// an empty list and a client at 4 gets 7, skipping everything in between. The
					// null check keeps a package the host lacks from reading as revision 0.
					if (rs.next() && rs.getObject(1) != null && rs.getInt(1) > known.getRevision()) {
						packages.add(new ContentPackageId(known.getName(), rs.getInt(1)));
					}
				}
			}
			// An empty list together with SUCCESSFUL means there is no newer revision, not an
			// error.
			response.setPackages(packages);
			response.setResponseCode(MekpResponseCode.SUCCESSFUL);
		} catch (Exception e) {
			response.setResponseCode(MekpResponseCode.FAILURE);
			BaseLogger.getDefaultLogger().error(e.toString());
		}
		return response;
	}
}
