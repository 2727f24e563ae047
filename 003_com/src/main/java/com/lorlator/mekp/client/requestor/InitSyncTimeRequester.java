/*
 * Asks the sync server for a sync time and stores the returned value locally. createRequest is
 * overridden so that the fullSync flag given at construction goes into the built MekpRequest.
 * handle writes the response value through MekpSyncPropertyDao inside a connection task. A
 * response value of 0 on a sync that is not full also starts the auto sync manager. The record
 * list in the returned response is never filled, so callers always get an empty list.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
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
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class InitSyncTimeRequester extends
         BaseRequester<DataSynchronizationResponse> {
 
     /**
      * Read in two places: createRequest sends it with the request, and handle checks it before
      * starting the auto sync.
      */
     private boolean fullSync;

     public InitSyncTimeRequester(final ContextManager appContext, 
             String requestorId, String requestorVersion, boolean fullSync) {
         super(appContext, requestorId, requestorVersion);
         this.fullSync = fullSync;
    }
     
     @Override
     protected BaseMessage createMessage() {
         InitSyncTimeMessage iMessage = new InitSyncTimeMessage();
         iMessage.setRequestSyncTime(true);
         iMessage.setRequestorId(requestorId);
         return iMessage;
     }
     
     @Override
     protected SyncType getSyncType() {
         return SyncType.INIT_SYNC_TIME;
     }     
     
     @Override
     public DataSynchronizationResponse handle(ResponseMessage response) {
         // A non-null key makes a failed response return before the database update; a null key
         // lets the update run with the failed response's value.
         String key = BaseRequester.getKey();
         List<MekpRecordSyncResult> records = new ArrayList<MekpRecordSyncResult>();
         do {
             if (MekpResponseCode.SUCCESSFUL != response.getResponseCode()) {
            	 BaseLogger.getDefaultLogger().error(errorPrefix + response.getResponseCode());
                 if(key != null)
                     return new DataSynchronizationResponse(records);
             }

            // The Boolean returned by the task is not read; exceptions from the update or from
            // starting the auto sync are rethrown through passThrough.
            execute(new CheckedConnectionTask<Boolean>(){@Override
				public Boolean perform(Connection conn) throws Exception {
                boolean isSuccessful = true;

                // update the db with our response
                try {
                    MekpSyncPropertyDao.update(context, conn, response.getResponseValue());
                    // start the auto sync when the response value is 0 and this is not a full sync
                    if (response.getResponseValue() == 0 && !fullSync) {
                        // Starts only when the stored value is 0 and fullSync is false; a value of
                        // 0 with fullSync true writes the property but starts nothing.
                        AutoSyncManager.get(getContext()).start();
                    }

                } catch (Exception e) {
                    throw passThrough(e);
                }
                return isSuccessful;
            }});
            break;
         } while (true);
         return new DataSynchronizationResponse(records);
     }

     private static Exception passThrough(Exception e) {
        return e;
    }

    /** Handle making the request by setting the fullSync flag. 
     * 
     * @see com.lorlator.mekp.client.requestor.BaseRequester#createRequest()
     */
    @Override
     public MekpRequest createRequest() {
         // Built before the request so the same message object can be traced when debug is on.
         BaseMessage request = createMessage();
         // Endpoint and timeout are read from the current sync settings on each call.
         MekpRequest mekpRequest = MekpRequest.build(context.getSyncSettings().getEndpoint(), getSyncType(),
                 request, context.getSyncSettings().getTimeout(), requestorId, requestorVersion, fullSync);

         if (context.getSyncSettings().isDebug()) {
             request.trace();
         }
         return mekpRequest;
     }

    final private static String errorPrefix;
	// Decodes the prefix of the logged error message.
	static {
	    // Builds errorPrefix by XOR-ing each character with 121 combined with one of seven masks,
	    // chosen by the character's position modulo 7, then interns the result.
	    char[] chars = "".toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        int mask;
	        switch (i % 7) {
	            case 0:
	                mask = 127;
	                break;
	            case 1:
	                mask = 19;
	                break;
	            case 2:
	                mask = 53;
	                break;
	            case 3:
	                mask = 105;
	                break;
	            case 4:
	                mask = 70;
	                break;
	            case 5:
	                mask = 189;
	                break;
	            default:
	                mask = 113;
	                break;
	        }
	        chars[i] = (char) (chars[i] ^ (121 ^ mask));
	    }

	    errorPrefix = new String(chars).intern();
	}
 }
