package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ConnectionInfo;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.dataload.loaders.SyncOptions;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.dao.SyncIdMappingDao;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadLearningObjectsMessage;
import com.lorlator.mekp.common.messages.LearningObjectMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.objects.ObjectType;
import com.lorlator.report.labels.SyncSession;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadLearningObjectsRequester extends
		BaseRequester<DataSynchronizationResponse> {

	// No eSignature component is used when saving downloaded learning objects.
	private final ESignature2 eSignature = null;
	
    private final String[] learningObjectIds;
    
    private final Locale locale;
    
    /**
     * Constructor.
     * 
     * @param appContext
     *            The application context.
     * @param locale The locale used when saving the learning objects.
     */
    public DownloadLearningObjectsRequester(final ContextManager appContext,
            String requestorId, String requestorVersion, final Locale locale, List<String> ids) {
        super(appContext, requestorId, requestorVersion);
        this.locale = locale;
    	learningObjectIds = ids.toArray(new String[ids.size()]);
    }

	/**
	 * Creates the request payload.
	 * 
	 * Builds the learning object ids request.
	 * 
	 * @return The request payload.
	 */
	@Override
	protected BaseMessage createMessage() {
		return new DownloadLearningObjectsMessage(learningObjectIds);
	}

	/**
	 * Return the synch type to identify this type of request.
	 * 
	 * @return enumerated type for download learning objects.
	 */
	@Override
	protected SyncType getSyncType() {
		return SyncType.LEARNING_OBJECT_DOWNLOAD;
	}
	
	/**
	 * Support method to save a single learning object message in its own connection task.
	 * 
	 * @param learningObjectMessage The message to save.
	 * @param syncSession The sync session to save with.
	 * @return true if the learning object was saved.
	 */
	private boolean saveOne(final LearningObjectMessage learningObjectMessage,
							final SyncSession syncSession) {
		Boolean rc = execute(new CheckedConnectionTask<Boolean>() {
            @Override
            public Boolean perform(Connection conn) throws Exception {
                ConnectionInfo connInfo = context.connectionInfoFor(conn, requestorId);
                return learningObjectMessage.save(context, conn, new SyncIdMappingDao(conn), requestorId, syncSession, getLocale(DownloadLearningObjectsRequester.this), connInfo);
            }
        });
		return rc != null && rc;
	}

	/**
	 * Handle processing the response by building a list of DataSynchronizationResult
	 * from the download list processing.
	 * 
	 * Iterates the list and saves each learning object.
	 * 
	 * @param response The response to process.
	 * @return The list of results.
	 */
	@Override
	public DataSynchronizationResponse handle(ResponseMessage response) {
    	final List<MekpRecordSyncResult> result = new ArrayList<>();
        String key = BaseRequester.getKey();
        do {
            if (MekpResponseCode.SUCCESSFUL != response.getResponseCode()) {
                result.add(new MekpRecordSyncResult("", ObjectType.LEARNING_OBJECT, response.getResponseCode()));
                BaseLogger.getDefaultLogger().error(errorPrefix + response.getResponseCode());
                if (key != null) {
                    return new DataSynchronizationResponse(result);
                }
            }
            List<LearningObjectMessage> messages = response.getLearningObjects();
            if (messages != null) {
            	final SyncSession syncSession = new SyncSession(eSignature, new SyncOptions(true, true, true, true, true, false, AccessLevel.DEFAULT));
            	for (final LearningObjectMessage message: messages) {
            		if (saveOne(message, syncSession)) {
            			result.add(new MekpRecordSyncResult(message.getIdentifier(), ObjectType.LEARNING_OBJECT, MekpResponseCode.LEARNING_OBJECT_DOWNLOADED));
            		}
            		if (key == null) {
            			break;
            		}
            	}
            }
            break;
        } while (true);
        return new DataSynchronizationResponse(result);
	}

    static Locale getLocale(DownloadLearningObjectsRequester requester) {
        return requester.locale;
    }
	private static final String errorPrefix;
	// Decodes the prefix of the logged error message.
	static {
	    char[] chars = "".toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        int mask;
	        switch (i % 7) {
	            case 0:
	                mask = 169;
	                break;
	            case 1:
	                mask = 162;
	                break;
	            case 2:
	                mask = 177;
	                break;
	            case 3:
	                mask = 86;
	                break;
	            case 4:
	                mask = 54;
	                break;
	            case 5:
	                mask = 214;
	                break;
	            default:
	                mask = 73;
	                break;
	        }
	        chars[i] = (char) (chars[i] ^ (73 ^ mask));
	    }

	    errorPrefix = new String(chars).intern();
	}
}
