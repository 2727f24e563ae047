/*
 * Asks the server for a sync time, stores it through MekpSyncPropertyDao, and may start automatic
 * syncing depending on the value and on whether this is the initial sync. The initialSync flag set
 * at construction is used twice: generateRequest passes it to MekpRequest.create, and
 * processResponse checks it before starting AutoSyncManager. The returned response never carries
 * record results; its list stays empty whether the call succeeded or failed.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedTask;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.auto.AutoSyncManager;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.dao.MekpSyncPropertyDao;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.InitSyncTimeMessage;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.LoggerRegistry.LogManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class InitSyncTimeRequester extends BaseRequester<DataSynchronizationResponse> {

	/**
	 * Set once in the constructor; it travels with the request and gates the start of automatic
	 * syncing.
	 */
	private boolean initialSync;

	public InitSyncTimeRequester(ContextManager bbContext, String sessionId, String clientId, boolean initialSync) {
		super(bbContext, sessionId, clientId);
		this.initialSync = initialSync;
	}

	@Override
	protected BaseMessage createMessage() {
		InitSyncTimeMessage initMessage = new InitSyncTimeMessage();
	    initMessage.setMessageToMobile(true);
	    initMessage.setUserId(sessionId);
	    return initMessage;
	}

	@Override
	protected SyncType getSyncType() {
		return SyncType.INIT_SYNC_TIME;
	}

	@Override
	public DataSynchronizationResponse processResponse(ResponseMessage responseMessage) {
		List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
		if (MekpResponseCode.SUCCESSFUL != responseMessage.getResponseCode()) {
			LogManager.getLogger().error(errorPrefix + responseMessage.getResponseCode());
		} else {
			// The task's Boolean result is ignored; the query serves only to run the save and the
			// optional start with a connection.
			query(new CheckedTask<Boolean>() {
				@Override
				public Boolean perform(Connection conn) throws Exception {
					// The time is saved before the zero check, so every successful response stores
					// its value, zero included; for example, a zero time in the initial sync is
					// stored but starts nothing.
					MekpSyncPropertyDao.saveSyncTime(context, conn, responseMessage.getSyncTime());
					// Automatic sync is started only for a zero value outside the initial sync.
					if (responseMessage.getSyncTime() == 0 && !initialSync) {
						AutoSyncManager.getInstance(getContext()).start();
					}
					return true;
				}
			});
		}
		return new DataSynchronizationResponse(results);
	}

	/**
	 * Overrides the default request so the initialSync flag is included; the site id and client
	 * version come from the mekp config.
	 */
	@Override
	public MekpRequest generateRequest() {
		BaseMessage message = createMessage();
        MekpRequest clientRequest = MekpRequest.create(context.getMekpConfig().getSiteId(), getSyncType(), message, context.getMekpConfig().getClientVersion(), sessionId, clientId,
        		initialSync);

        // Tracing runs after the request object is built, on the same message that the request
        // wraps.
        if (context.getMekpConfig().isTraceEnabled()) {
        	message.trace();
        }

        return clientRequest;
	}

	/**
	 * Prepended to the response code when a failed response is logged.
	 */
	private static final String errorPrefix;

	// The log prefix is kept encoded and decoded once when the class loads.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 144;
				break;
			case 1:
				mask = 138;
				break;
			case 2:
				mask = 32;
				break;
			case 3:
				mask = 24;
				break;
			case 4:
				mask = 212;
				break;
			case 5:
				mask = 217;
				break;
			default:
				mask = 89;
				break;
			}
			chars[index] = (char) (chars[index] ^ (4 ^ mask));
			index++;
		} while (index < chars.length);
		errorPrefix = new String(chars).intern();
	}
}
