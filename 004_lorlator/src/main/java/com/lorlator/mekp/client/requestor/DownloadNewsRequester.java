/*
 * Fetches news items for the current user from the server, saves each one locally and then
 * rebuilds the news search index. createMessage marks the message as a client request tied to
 * userId. handleResponse saves each returned item inside its own execute callback and keeps a
 * result only for items whose save reported completion. It then rebuilds the index once, after the
 * loop. A failed response code is only logged, and the returned result list is then empty.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.objects.ObjectType;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadNewsMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.NewsMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class DownloadNewsRequester extends BaseRequester<DataSynchronizationResponse>
{
   public DownloadNewsRequester(ContextManager contextManager, String userId,
    String organizationId)
   {
      super(contextManager, userId, organizationId);
   }

   @Override
   protected BaseMessage createMessage()
   {
      DownloadNewsMessage message = new DownloadNewsMessage();
      message.setClientRequest(true);
      message.setUserId(userId);
      return message;
   }

   @Override
   protected SyncType getSyncType()
   {
      return SyncType.NEWS_DOWNLOAD;
   }

   @Override
   public DataSynchronizationResponse handleResponse(ResponseMessage response)
   {
      String uid = generateRequestId(); 

      List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
      if(MekpResponseCode.SUCCESSFUL != response.getResponseCode())
      {
         LoggerFactory.getLogger().error(logPrefix + response.getResponseCode());
      }
      else
      {
         List<NewsMessage> newsToDownload = response.getNews();
         // The index rebuild below runs whenever the news list is non-null, even when the list is
         // empty or no item was saved.
         if(newsToDownload != null)
         {
            for(final NewsMessage newsItem : newsToDownload)
            {
               // The callback returns null when save reports false, and the null check after
               // execute uses that to drop the item from the results.
               MekpRecordSyncResult result = execute(new ConnectionCallback<MekpRecordSyncResult>(){
                  @Override
                    public MekpRecordSyncResult perform(Connection cn) throws Exception
                  {
                     boolean completed = newsItem.save(contextManager, cn, userId);
                     if(completed)
                     {
                        return new MekpRecordSyncResult(newsItem.getId(), ObjectType.NEWS, MekpResponseCode.NEWS_DOWNLOADED);
                     }
                     return null;
                  }
               });
               if(result != null)
               {
                  results.add(result);
               }
            }

            // News has been changed, so rebuild the news index.
            contextManager.getIndexManager().rebuildIndexes(IndexType.NEWS);
         }
      }
      return new DataSynchronizationResponse(results);
   }

   private static final String logPrefix;

   static
   {
      // the log prefix is stored encoded
      char[] chars = "".toCharArray();
      int[] mask = {183, 176, 210, 56, 189, 119, 253};
      int i = 0;
      do
      {
         // Each character is XORed with a fixed key combined with the mask entry at i % 7, so the
         // mask repeats every seven characters.
         chars[i] = (char) (chars[i] ^ (251 ^ mask[i % 7]));
         i++;
      }
      while(i < chars.length);
      logPrefix = new String(chars).intern();
   }
}
