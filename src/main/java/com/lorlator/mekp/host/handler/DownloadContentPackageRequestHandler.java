/*
 * Serves a content package file to a client of an opened session. The JSON body names a package
 * and revision, the database maps that pair to a stored file path, and the file is returned as a
 * zip attachment stream. An unknown pair answers INVALID_REQUEST and any exception answers
 * FAILURE, each as a plain response without a file.
 */
package com.lorlator.mekp.host.handler;

import com.google.gson.Gson;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.dto.ContentPackageId;
import com.lorlator.mekp.common.messages.FileBasedResponseMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.logging.BaseLogger;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ResourceBundle;

/**
 * Sends a node the file of the content package revision it names.
 */
public class DownloadContentPackageRequestHandler extends AbstractAuthenticatedRequestHandler {

	DownloadContentPackageRequestHandler(Connection connection, ContextManager context, ResourceBundle bundle, boolean traceEnabled) {
		super(connection, context, bundle, traceEnabled);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager appContext) {
		try {
			ContentPackageId packageId = new Gson().fromJson(request.getData(), ContentPackageId.class);
			String filePath = null;
			try (PreparedStatement ps = connection.prepareStatement("SELECT file_path FROM mekp_content_packages WHERE package_name = ? AND revision = ?")) {
				ps.setString(1, packageId.getName());
				ps.setInt(2, packageId.getRevision());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						filePath = rs.getString(1);
					}
				}
			}
			// No matching row means the host holds no such revision, and this answer stays
			// distinct from the FAILURE given by the catch below.
			if (filePath == null) {
				ResponseMessage response = createResponse();
				response.setResponseCode(MekpResponseCode.INVALID_REQUEST);
				return response;
			}
			File file = new File(filePath);
			FileBasedResponseMessage response = new FileBasedResponseMessage();
			response.getHeaders().put("Content-Type", "application/zip");
			// The disposition carries only the file's own name, not the directory of the stored
			// path.
			response.getHeaders().put("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
			// Content-Length is the size on disk as read here. File.length gives 0 for a missing
			// file, but the stream opened next then throws FileNotFoundException, which the catch
			// answers with FAILURE.
			response.getHeaders().put("Content-Length", Integer.valueOf((int) file.length()));
			response.addStream(new FileInputStream(file));
			response.setResponseCode(MekpResponseCode.SUCCESSFUL);
			return response;
		} catch (Exception e) {
			BaseLogger.getDefaultLogger().error(e.toString());
			ResponseMessage response = createResponse();
			response.setResponseCode(MekpResponseCode.FAILURE);
			return response;
		}
	}
}
