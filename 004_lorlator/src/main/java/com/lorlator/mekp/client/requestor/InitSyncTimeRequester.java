/*
 * Asks the server for the synchronization time, stores it locally and may start automatic
 * synchronization. createRequest is overridden so the initialSync flag travels in the request
 * along with the protocol version, client key, user and device. handleResponse saves the returned
 * time through MekpSyncPropertyDao inside an execute callback. No per-record results are ever
 * added, so the response always wraps an empty list, and failures are only logged.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.core.ContextManager;
import com.lorlator.graph.ConnectionCallback;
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
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class InitSyncTimeRequester extends BaseRequester<DataSynchronizationResponse>
{
   private boolean initialSync; // indicates if this is connected as part of the initial sync process

   public InitSyncTimeRequester(ContextManager contextManager, String userId, String organizationId, boolean initialSync)
   {
      super(contextManager, userId, organizationId);
      this.initialSync = initialSync;
   }

   @Override
    protected BaseMessage createMessage()
   {
      InitSyncTimeMessage message = new InitSyncTimeMessage();
      message.setClientRequest(true);	
      message.setUserId(userId);	
      return message;
   }

   @Override
    protected SyncType getSyncType()
   {
      return SyncType.INIT_SYNC_TIME;
   }

   @Override
    public DataSynchronizationResponse handleResponse(final ResponseMessage response)
   {
      String uid = generateRequestId(); 

      List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
      if(MekpResponseCode.SUCCESSFUL != response.getResponseCode())
      {
         LoggerFactory.getLogger().error(logPrefix + response.getResponseCode());
      }
      else
      {
         // The callback always returns true and the value execute returns is ignored, so the
         // outcome of the save does not change the response.
         execute(new ConnectionCallback<Boolean>() {
            @Override
            public Boolean perform(Connection cn) throws Exception
            {
               // The time is saved before auto sync is considered. A returned time of 0 starts
               // auto sync only outside the initial sync: syncTime 0 with initialSync false starts
               // it, while syncTime 0 with initialSync true does not.
               MekpSyncPropertyDao.saveSyncTime(contextManager, cn, response.getSyncTime());

               // start auto sync if required
               if (response.getSyncTime() == 0 && !initialSync)
                  AutoSyncManager.getInstance(getContext()).start();

               return true;
            }
         });

      }
      return new DataSynchronizationResponse(results);
   }

   @Override
    public MekpRequest createRequest()
   {
      BaseMessage message = createMessage();
      // Version and client key come from the same MekpConfiguration as the trace check, and
      // initialSync is passed as the last argument to MekpRequest.create.
      MekpRequest request = MekpRequest.create(contextManager.getMekpConfiguration().getVersion(), getSyncType(), message, contextManager.getMekpConfiguration().getClientKey(), userId, deviceId, initialSync);
      // The message is traced only when tracing is enabled in the configuration, and only after
      // the request has been built from it.
      if(contextManager.getMekpConfiguration().isTraceEnabled())
      {
         message.trace();
      }
      return request;
   }

   private static final String logPrefix;

   static
   {
      // the log prefix is stored encoded
      char[] chars = "".toCharArray();
      int[] mask = {40, 242, 151, 118, 155, 48, 98};
      int i = 0;
      do
      {
         // Each character is XORed with a fixed key combined with the mask entry at i % 7, so the
         // mask repeats every seven characters.
         chars[i] = (char) (chars[i] ^ (191 ^ mask[i % 7]));
         i++;
      }
      while(i < chars.length);
      logPrefix = new String(chars).intern();
   }
}
