/*
 * Starts a client sync session and reports how many retries are pending. The request data is
 * parsed with the shared bundle. For a valid request, the client id is resolved to a user id and a
 * start is recorded for that user in the TaskManager. A sync property is then looked up by a fixed
 * key, and its pending count becomes the retry count.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.appl.user.UserHelper;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.configuration.MekpSyncProperty;
import com.lorlator.mekp.common.dao.MekpSyncPropertyDao;
import com.lorlator.mekp.common.messages.InitSyncTimeMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.cache.factory.TaskManager;

import java.sql.Connection;
import java.util.ResourceBundle;

public class InitSyncTimeRequestHandler extends AbstractAuthenticatedRequestHandler
{
	private static final String propertyKey = "".intern();

	InitSyncTimeRequestHandler(Connection connection, ContextManager mekpContext, ResourceBundle router, boolean nonWeb)
	{
		super(connection, mekpContext, router, nonWeb);
	}

	@Override
	protected ResponseMessage processRequest(MekpRequest request, ContextManager session)
	{
		InitSyncTimeMessage reqMessage = InitSyncTimeMessage.parse(request
				.getData(), bundle);

		ResponseMessage respMessage = new ResponseMessage();
		// An invalid request returns the response without any response code being set by this
		// method.
		if (reqMessage.isValid())
		{

			/*
			 * Initialize sync info for the client
			 */
			Connection con = this.connection;
			String userId = UserHelper.DEFAULT.resolveUserId(con,
					reqMessage.getClientId(), session);
			// setup task manager
			TaskManager.getInstance().recordStart(userId);

			MekpSyncPropertyDao syncPropertyDao = new  MekpSyncPropertyDao(this.connection );
			// find may return null, in which case no retry count is set on the response.
			MekpSyncProperty retry = syncPropertyDao.find(propertyKey);

			respMessage.setResponseCode(MekpResponseCode.SUCCESSFUL);
			if (retry != null)
				respMessage.setRetryCount(retry.getPendingCount());
		}
		return respMessage;
	}
}
