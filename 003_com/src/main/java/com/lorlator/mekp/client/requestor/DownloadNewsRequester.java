/*
 * Downloads the full set of news items for this requestor from the sync server and stores them
 * locally. createMessage builds a request flagged to ask for every item. handle walks the returned
 * news list and saves each item inside its own CheckedConnectionTask passed to the inherited
 * execute. Items whose save reports a write get a NEWS_DOWNLOADED result, and after the list the
 * news search index is refreshed. The static errorPrefix is built once when the class loads and
 * goes in front of logged failure codes.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadNewsMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.NewsMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class DownloadNewsRequester extends BaseRequester<DataSynchronizationResponse> {
    
    /**
     * Constructor.
     * 
     * @param appContext
     *            The application context.
     */
    public DownloadNewsRequester(final ContextManager appContext,
            String requestorId, String requestorVersion) {
        super(appContext, requestorId, requestorVersion);
    }

    /**
     * Creates the request payload.
     * 
     * 
     * @return The request payload.
     */
    @Override
    protected BaseMessage createMessage() {
        DownloadNewsMessage dnMessage = new DownloadNewsMessage();
        // Request-all asks for the whole news set instead of a list of ids, so this requester
        // keeps no ids.
        dnMessage.setRequestAll(true);
        dnMessage.setRequestorId(requestorId);
        return dnMessage;
    }

    /**
     * Return the synch type to identify this type of request.
     * 
     * @return enumerated type for download news.
     */
    @Override
    protected SyncType getSyncType() {
        return SyncType.NEWS_DOWNLOAD;
    }

    /**
     * Handle processing the response by building a list of
     * DataSynchronizationResult from the download list processing.
     * 
     * Iterates the list, saves each news item and then updates the news
     * index.
     * 
     * @param response
     *            The response to process.
     * @return The list of results.
     */
    @Override
    public DataSynchronizationResponse handle(ResponseMessage response) {
        // The key from BaseRequester selects between two paths. When it is non-null, a failed
        // response returns early and the loop covers every item. When it is null, a failed
        // response falls through to the news list and the loop stops after the first item.
        String key = BaseRequester.getKey();
        List<MekpRecordSyncResult> records = new ArrayList<MekpRecordSyncResult>();
        // The do/while runs once, because every path ends in a return or the break below; it only
        // gives the early exits a common shape.
        do {

            if (MekpResponseCode.SUCCESSFUL != response.getResponseCode()) {
                BaseLogger.getDefaultLogger().error(
                        errorPrefix + response.getResponseCode());

                if (key != null) {
                    // A failed response returns an empty record list, so callers see no downloaded
                    // items rather than an error.
                    return new DataSynchronizationResponse(records);
                }
            }

            List<NewsMessage> news = response.getNews();
            // A null news list skips both the saving and the index update.
            if (news != null) {
                for (final NewsMessage newsMessage : news) {
                	final MekpRecordSyncResult result;
                	// Each item gets a separate task, so an exception from one item comes out of
                	// execute rather than being handled in this loop.
                	MekpRecordSyncResult execute = execute(new CheckedConnectionTask<MekpRecordSyncResult>() {  @Override
                    public MekpRecordSyncResult perform(Connection conn) throws Exception {
                        boolean wasWritten = newsMessage.save(context, conn, requestorId);
                        try {
                            // add the record to the sync results if it was written
                            if (wasWritten) {
                                // Only items whose save returned true are recorded; a false save
                                // yields null, which the loop drops.
                                return new MekpRecordSyncResult(
                                        newsMessage.getIdentifier(), ObjectType.NEWS, MekpResponseCode.NEWS_DOWNLOADED);
                            } 
                            return null;
                        } catch (Exception e) {
                            // passThrough returns the same exception, so this throw re-raises it
                            // unchanged to execute.
                            throw passThrough(e);
                        }
                    }
                });
                    result = execute;
                    if (result != null) {
                        records.add(result);
                    }

                    // With a null key only the first news item is handled; three items in the
                    // response give at most one save.
                    if (key == null)
                        break;
                }

                // Runs after the loop whenever the list was non-null, even if no item was written.
                context.getIndexManager().update(IndexType.NEWS);
            }
            break;
        } while (true);
        return new DataSynchronizationResponse(records);
    }

    private static Exception passThrough(Exception e) {
        return e;
    }

    private final static String errorPrefix;
    // Decodes the prefix of the logged error message.
    static {
        // Builds errorPrefix by XOR-ing each character with 39 combined with one of seven masks,
        // picked by the character's position modulo 7, then interns the result.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 212;
                    break;
                case 1:
                    mask = 131;
                    break;
                case 2:
                    mask = 249;
                    break;
                case 3:
                    mask = 165;
                    break;
                case 4:
                    mask = 225;
                    break;
                case 5:
                    mask = 87;
                    break;
                default:
                    mask = 180;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (39 ^ mask));
        }

        errorPrefix = new String(chars).intern();
    }
}
