/*
 * Downloads transcript entries for a given list of ids and hands each returned entry to
 * DownloadTranscriptProcessor for storage. The ids are copied into an array for the
 * DownloadTranscriptsMessage. The sync history manager given at construction is passed unchanged
 * to every processor. Each processor runs as its own query task, with the content context fetched
 * once per response, and non-null results are collected into the DataSynchronizationResponse.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.TranscriptSyncHistoryManager;
import com.lorlator.mekp.client.handler.DownloadTranscriptProcessor;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadTranscriptsMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.mekp.common.messages.TranscriptPackagesMessage;
import com.lorlator.util.LoggerRegistry.LogManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadTranscriptsRequester extends BaseRequester<DataSynchronizationResponse> {

	private final String[] transcriptIds;

	/**
	 * Shared by every processor created in processResponse; this class only passes it along.
	 */
	private TranscriptSyncHistoryManager syncHistoryManager;

	public DownloadTranscriptsRequester(ContextManager bbContext, String sessionId, String clientId, List<String> transcriptIds,
			TranscriptSyncHistoryManager syncHistoryManager) {
		super(bbContext, sessionId, clientId);
		// Copies the ids at construction, so the message sent later is unaffected by changes to
		// the caller's list.
		this.transcriptIds = transcriptIds.toArray(new String[transcriptIds.size()]);
		this.syncHistoryManager = syncHistoryManager;
	}

	@Override
	protected BaseMessage createMessage() {
		return new DownloadTranscriptsMessage(transcriptIds);
	}

	@Override
	protected SyncType getSyncType() {
		return SyncType.TRANSCRIPT_DOWNLOAD;
	}

	@Override
	public DataSynchronizationResponse processResponse(ResponseMessage responseMessage) {
		List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
		// A failed response is only logged, and the returned response then holds no results.
		if (MekpResponseCode.SUCCESSFUL != responseMessage.getResponseCode()) {
			LogManager.getLogger().error(errorPrefix + responseMessage.getResponseCode());
		} else {
			TranscriptPackagesMessage transcripts = responseMessage.getTranscriptPackages();
			// A missing transcript package leaves the result list empty without logging an error;
			// the entries inside come from getTranscripts and are iterated directly.
			if (transcripts != null) {
				ContentContext contentContext = context.getContentContext();
				for (TranscriptEntry3 transcriptEntry : transcripts.getTranscripts()) {
					// A null result from the processor task is dropped, so only entries that
					// produced a result are reported.
					MekpRecordSyncResult result = query(new DownloadTranscriptProcessor(transcriptEntry, syncHistoryManager, contentContext));
					if (result != null) {
						results.add(result);
					}
				}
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
				mask = 91;
				break;
			case 1:
				mask = 240;
				break;
			case 2:
				mask = 179;
				break;
			case 3:
				mask = 216;
				break;
			case 4:
				mask = 44;
				break;
			case 5:
				mask = 157;
				break;
			default:
				mask = 106;
				break;
			}
			chars[index] = (char) (chars[index] ^ (171 ^ mask));
			index++;
		} while (index < chars.length);
		errorPrefix = new String(chars).intern();
	}
}
