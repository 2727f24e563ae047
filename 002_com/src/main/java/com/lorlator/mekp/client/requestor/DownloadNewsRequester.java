/*
 * Requests the news for the current session, saves each returned item locally, then rebuilds the
 * news index. createMessage marks the message as going to the mobile side and sets the session id
 * as the user id. processResponse saves items one at a time through query tasks and keeps results
 * only for items that were saved. Unlike the learning object download, a failed response is only
 * logged and yields an empty result list.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.db.CheckedTask;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadNewsMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.NewsMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.LoggerRegistry.LogManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class DownloadNewsRequester extends BaseRequester<DataSynchronizationResponse> {

	public DownloadNewsRequester(ContextManager bbContext, String sessionId, String clientId) {
		super(bbContext, sessionId, clientId);
	}

	@Override
	protected BaseMessage createMessage() {
		DownloadNewsMessage downloadMessage = new DownloadNewsMessage();
	    downloadMessage.setMessageToMobile(true);
	    // The session id doubles as the user id sent to the server.
	    downloadMessage.setUserId(sessionId);
	    return downloadMessage;
	}

	@Override
	protected SyncType getSyncType() {
		return SyncType.NEWS_DOWNLOAD;
	}

	@Override
	public DataSynchronizationResponse processResponse(ResponseMessage responseMessage) {
		List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
		if (MekpResponseCode.SUCCESSFUL != responseMessage.getResponseCode()) {
			LogManager.getLogger().error(errorPrefix + responseMessage.getResponseCode());
		} else {
			List<NewsMessage> mekpNews = responseMessage.getNews();
			if (mekpNews != null) {
				for (final NewsMessage newsMsg : mekpNews) {
					// Each item runs in its own query task; the task returns null when save
					// reports false, so skipped items leave no entry in the results.
					MekpRecordSyncResult result = query(new CheckedTask<MekpRecordSyncResult>() {
						@Override
						public MekpRecordSyncResult perform(Connection conn) throws Exception {
							boolean downloaded = newsMsg.save(context, conn, sessionId);
							if (downloaded) {
								return new MekpRecordSyncResult(newsMsg.getId(), ObjectType.NEWS, MekpResponseCode.NEWS_DOWNLOADED);
							}
							return null;
						}
					});
					if (result != null) {
						results.add(result);
					}
				}
				// Reindexing runs once after the loop whenever a news list came back, even if no
				// item was saved; a null list skips it.
				context.getIndexManager().reindex(IndexCategory.NEWS);
			}
		}

		return new DataSynchronizationResponse(results);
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
				mask = 245;
				break;
			case 1:
				mask = 141;
				break;
			case 2:
				mask = 204;
				break;
			case 3:
				mask = 117;
				break;
			case 4:
				mask = 207;
				break;
			case 5:
				mask = 207;
				break;
			default:
				mask = 117;
				break;
			}
			chars[index] = (char) (chars[index] ^ (209 ^ mask));
			index++;
		} while (index < chars.length);
		errorPrefix = new String(chars).intern();
	}
}
