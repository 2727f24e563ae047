/*
 * Answers a transcript download request by loading transcript packages for the requesting client
 * into the response. The request data is parsed with the shared bundle, and the packages are
 * loaded through the handler's connection and session. Any exception while loading sets FAILURE
 * and is logged with its stack trace.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.DownloadTranscriptsMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.TranscriptPackagesMessage;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.util.ResourceBundle;

public class DownloadTranscriptRequestHandler extends AbstractAuthenticatedRequestHandler
{
	private static final String logPrefix = "".intern();

	DownloadTranscriptRequestHandler(Connection connection, ContextManager mekpContext, ResourceBundle router, boolean nonWeb)
	{
		super(connection, mekpContext, router, nonWeb);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager session)
	{
		DownloadTranscriptsMessage reqMessage = DownloadTranscriptsMessage.parse(request.getData(), bundle);

		ResponseMessage respMessage = new ResponseMessage();

		try
		{
			TranscriptPackagesMessage transcriptPackages = new TranscriptPackagesMessage();
			// If this throws, setTranscriptPackages is never reached, so a FAILURE response
			// carries no packages.
			transcriptPackages.loadRelativeData(connection, reqMessage.getClientId(), session);
			respMessage.setTranscriptPackages(transcriptPackages);
			// The success code is set only after the packages are attached.
			respMessage.setResponseCode(MekpResponseCode.SUCCESSFUL);
		} catch (Exception ex)
		{
			respMessage.setResponseCode(MekpResponseCode.FAILURE);
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, logPrefix+ex.toString(), ex);
		}
		return respMessage;
	}

}
