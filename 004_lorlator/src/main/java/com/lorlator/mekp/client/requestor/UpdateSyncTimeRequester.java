/*
 * Builds the client's update-sync-time request and turns the server's reply into a synchronization
 * result. createMessage and getSyncType supply what the base requester sends, using the context
 * manager, server address and node id passed to it, and parseResponse maps the reply.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.mekp.common.messages.UpdateSyncTimeMessage;
import com.lorlator.util.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class UpdateSyncTimeRequester extends BaseRequester<DataSynchronizationResponse> {
   private static final String errorPrefix = "".intern();

   public UpdateSyncTimeRequester(ContextManager contextManager, String licenseServerAddress,
	    String nodeId) {
	super(contextManager, licenseServerAddress, nodeId);
   }

   @Override
   protected BaseMessage createMessage() {
	UpdateSyncTimeMessage message = new UpdateSyncTimeMessage();
	// Marks the message as a request and tags it with the node id inherited from the base
	// requester.
	message.setRequest(true);
	message.setNodeId(nodeId);

	return message;
   }

   @Override
   protected SyncType getSyncType() {
	return SyncType.UPDATE_SYNC_TIME;
   }

   @Override
   public DataSynchronizationResponse parseResponse(ResponseMessage response) {
	List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
	// A failing code is only logged, and no exception is thrown, so callers get the same empty
	// result list on success and on failure.
	if (MekpResponseCode.SUCCESSFUL != response.getCode()) {
	    LoggerFactory.getLogger().error(errorPrefix + response.getCode());
	}
	return new DataSynchronizationResponse(results);
   }
}
