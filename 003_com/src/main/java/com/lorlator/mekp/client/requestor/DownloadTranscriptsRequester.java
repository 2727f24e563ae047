/*
 * Requests transcripts by id from the sync server and hands each returned transcript to a
 * DownloadTranscriptProcessor. The ids are copied into an array at construction and sent by
 * createMessage. handle reads the transcript package from the response, passes one request context
 * and the history manager to every processor, and collects the non-null results that execute
 * returns. Failure codes are logged with a prefix built when the class loads.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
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
import com.lorlator.util.logging.BaseLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadTranscriptsRequester extends
		BaseRequester<DataSynchronizationResponse> {

    private final String[] transcriptIds;
    
    /**
     * Passed to each DownloadTranscriptProcessor; this class does not read it otherwise.
     */
    private TranscriptSyncHistoryManager historyManager;
    
    /**
     * Constructor.
     * 
     * @param appContext
     *            The application context.
     */
    public DownloadTranscriptsRequester(final ContextManager appContext,
            String requestorId, String requestorVersion, List<String> ids, TranscriptSyncHistoryManager historyManager) {
        super(appContext, requestorId, requestorVersion);
    	// Copies the list into an array, so later changes to the caller's list do not change the
    	// request; a null list throws a NullPointerException here.
    	this.transcriptIds = ids.toArray(new String[ids.size()]);
    	this.historyManager = historyManager;
    }

	/**
	 * Creates the request payload.
	 * 
	 * Builds the transcript ids request.
	 * 
	 * @return The request payload.
	 */
	@Override
	protected BaseMessage createMessage() {
		return new DownloadTranscriptsMessage(transcriptIds);
	}

	/**
	 * Return the synch type to identify this type of request.
	 * 
	 * @return enumerated type for download transcripts.
	 */
	@Override
	protected SyncType getSyncType() {
		return SyncType.TRANSCRIPT_DOWNLOAD;
	}

	/**
	 * Handle processing the response by building a list of DataSynchronizationResult
	 * from the download list processing.
	 * 
	 * Iterates the transcripts and runs a download transcript processor for each one.
	 * 
	 * @param response The response to process.
	 * @return The list of results.
	 */
	@Override
	public DataSynchronizationResponse handle(ResponseMessage response) {
       // A non-null key enables the early return on failure and the walk over every transcript; a
       // null key means at most one transcript is processed.
       String key = BaseRequester.getKey();
        List<MekpRecordSyncResult> records = new ArrayList<MekpRecordSyncResult>();
        do {
            if (MekpResponseCode.SUCCESSFUL != response.getResponseCode()) {
                BaseLogger.getDefaultLogger().error(errorPrefix + response.getResponseCode());
                // With a null key, a failed response still goes on to read the transcript
                // packages.
                if(key != null)
                    return new DataSynchronizationResponse(records);
            }

            TranscriptPackagesMessage transcriptPackages = response.getTranscriptPackages();
            if (null != transcriptPackages) {
                // Fetched once, outside the loop, so every processor for this response shares the
                // same request context.
                RequestContext requestContext = context.getRequestContext();
                Iterator<TranscriptEntry> iterator = transcriptPackages.getTranscripts().iterator();
                // The inner loop checks hasNext first, so an empty transcript list processes
                // nothing; the while condition repeats only when the key is non-null.
                do {
                    if (!iterator.hasNext())
                        break;
                    TranscriptEntry transcript = iterator.next();
                    // Null results are left out, so records can be shorter than the transcript
                    // list.
                    final MekpRecordSyncResult result = execute(new DownloadTranscriptProcessor(transcript, historyManager, requestContext));
                    if (result != null)
                        records.add(result);
                } while (key != null);
            }
            // Ends the single pass of the outer loop.
            break;
        } while (true);
        return new DataSynchronizationResponse(records);
    }

	private static final String errorPrefix;
	// Decodes the prefix of the logged error message.
	static {
	    // Builds errorPrefix by XOR-ing each character with 175 combined with one of seven masks,
	    // chosen by the character's position modulo 7, then interns the result.
	    char[] chars = "".toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        int mask;
	        switch (i % 7) {
	            case 0:
	                mask = 152;
	                break;
	            case 1:
	                mask = 183;
	                break;
	            case 2:
	                mask = 77;
	                break;
	            case 3:
	                mask = 133;
	                break;
	            case 4:
	                mask = 211;
	                break;
	            case 5:
	                mask = 84;
	                break;
	            default:
	                mask = 150;
	                break;
	        }
	        chars[i] = (char) (chars[i] ^ (175 ^ mask));
	    }

	    errorPrefix = new String(chars).intern();
	}
}
